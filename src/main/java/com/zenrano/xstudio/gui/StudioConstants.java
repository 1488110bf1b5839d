/*
 * Has no members; it only combines the constant interfaces it implements.
 */
package com.zenrano.xstudio.gui;

import acme.ImportTask;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;

public class StudioConstants implements ImportTask, IConstants, IConstantsStyle{
}
