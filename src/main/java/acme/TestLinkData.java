/*
 * Holds one link for an import: a source and a destination, each given by a short type and an int
 * id. The values are fixed at construction, since there are no setters. Each getter writes a
 * level-4 trace before returning its field. toString gives only the two ids, e.g. source 12 and
 * destination 34 yield "12-34", so two links that differ only by type print the same.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

public class TestLinkData implements ImportTask {
  private short sourceType, destinationType;
  private int sourceId, destinationId;

  public TestLinkData(short sourceType, int sourceId, short destinationType, int destinationId) {
    this.sourceType = sourceType;
    this.sourceId = sourceId;
    this.destinationType = destinationType;
    this.destinationId = destinationId;
  }
  //--------------------------------------------------
  // toString() - returns source and destination ids
  //--------------------------------------------------
  @Override
  public String toString() {
    return sourceId+"-"+destinationId;
  }
  public short getSourceType() {
    CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "getting source type...");
    return sourceType;
  }
  public int getSourceId() {
    CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "getting source id...");
    return sourceId;
  }
  public short getDestinationType() {
    CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "getting destination type...");
    return destinationType;
  }
  public int getDestinationId() {
    CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[test node data]  ", "getting destination id...");
    return destinationId;
  }
}
