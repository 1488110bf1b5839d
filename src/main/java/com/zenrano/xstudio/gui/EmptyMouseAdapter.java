package com.zenrano.xstudio.gui;

import java.awt.event.MouseAdapter;

// does nothing
final class EmptyMouseAdapter extends MouseAdapter {
	
}
