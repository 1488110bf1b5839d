package acme;

import java.awt.event.MouseAdapter;

/**
 * Mouse adapter that ignores every mouse event.
 */
final class NoOpMouseAdapter extends MouseAdapter {}
