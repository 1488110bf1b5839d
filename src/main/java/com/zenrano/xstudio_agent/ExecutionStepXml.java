/*
 * Converts execution steps to and from XML text. stepToXml writes one step element: a self-closing
 * form with timestamp, status and message, or, when both step and check text exist, a full form
 * that adds those two attributes and nests one field element per custom field. parseSteps reads
 * the step elements under a document's first node and passes each to parseStep, which rebuilds a
 * CExecutionStep through the constructor that matches the form it finds. Text attributes go
 * through CTextUtils escaping on the way out and unescaping on the way back, so both directions
 * must change together.
 */
package com.zenrano.xstudio_agent;

import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.descriptor.CCustomFieldTypeAndNameAndValueDescriptor;
import com.zenrano.xcommon.utils.CTextUtils;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExecutionStepXml
{
  /**
   * Opening tag of a message; callers pair it with getMessageEndTag.
   */
  public static String getMessageStartTag()
  {
    return "<message>";
  }

  public static String getMessageEndTag()
  {
    return "</message>";
  }

  /**
   * Timestamp and status are written unescaped, while message, step, check and all field names and
   * values go through escapeAttributeString.
   */
  public static String stepToXml( CExecutionStep step )
  {
    String contentStringNe = "<step"
            + " timeStamp=\"" + step.getTimestamp() + "\""
            + " status=\"" + step.getResult() + "\""
            + " message=\"" + CTextUtils.escapeAttributeString( step.getMessage() ) + "\""
            + "/>\n";

    // A step lacking either step or check text gets the short form with no custom fields, which
    // parseStep reads back through the three-argument constructor.
    if ( step.getStep() == null || step.getCheck() == null )
    {
      return contentStringNe;
    }

    Vector fields = step.getCustomFields();

    StringBuffer sb = new StringBuffer();
    // The cast assumes every element returned by getCustomFields is a descriptor; any other
    // element type throws ClassCastException here.
    for ( CCustomFieldTypeAndNameAndValueDescriptor descriptor : (Vector<CCustomFieldTypeAndNameAndValueDescriptor>) fields )
    {
      String snippet = "";
      // html fields keep their text in a content attribute instead of value; parseStep checks the
      // same type name to choose which attribute to read back.
      if ( descriptor.type.compareTo( "html" ) == 0 )
      {
        snippet = "<field"
                + " type=\"" + descriptor.type + "\""
                + " name=\"" + CTextUtils.escapeAttributeString( descriptor.name ) + "\""
                + " content=\"" + CTextUtils.escapeAttributeString( descriptor.value ) + "\""
                + "/>";
      }
      else if ( descriptor.type.compareTo( "boolean" ) == 0 )
      {
        // Boolean values become 1 or 0: true in any letter case gives 1, and any other text, such
        // as yes, gives 0; parseStep reads that digit back as the value unchanged.
        snippet = "<field"
                + " type=\"" + descriptor.type + "\""
                + " name=\"" + CTextUtils.escapeAttributeString( descriptor.name ) + "\""
                + " value=\"" + ((descriptor.value.compareToIgnoreCase( "true" ) == 0) ? "1" : "0") + "\""
                + "/>";
      }
      else
      {
        // Every other type writes its escaped value in a value attribute.
        snippet = "<field"
                + " type=\"" + descriptor.type + "\""
                + " name=\"" + CTextUtils.escapeAttributeString( descriptor.name ) + "\""
                + " value=\"" + CTextUtils.escapeAttributeString( descriptor.value ) + "\""
                + "/>";
      }
      sb.append( snippet );
    }

    // Full form: the field elements sit inside the step element, after its five attributes.
    String contentString = "<step"
            + " timeStamp=\"" + step.getTimestamp() + "\""
            + " status=\"" + step.getResult() + "\""
            + " step=\"" + CTextUtils.escapeAttributeString( step.getStep() ) + "\""
            + " check=\"" + CTextUtils.escapeAttributeString( step.getCheck() ) + "\""
            + " message=\"" + CTextUtils.escapeAttributeString( step.getMessage() ) + "\""
            + ">" + sb.toString() + "</step>\n";

    return contentString;
  }

  /**
   * Steps are returned in document order; text with no step elements yields an empty Vector.
   */
  public static Vector parseSteps( String strXml )
  {
    Vector steps = new Vector();

    Document doc = CXmlDocumentFactory.createXMLDoc( strXml );
    // The first child is taken as the wrapper, so step elements must sit directly beneath it.
    Node nodeSteps = doc.getFirstChild();

    NodeList nodeListSteps = CXmlDocumentFactory.getNodeObjListFromXPath( nodeSteps, "step" );
    for ( int i = 0; i < nodeListSteps.getLength(); i++ )
    {
      steps.add( parseStep( nodeListSteps.item( i ) ) );
    }
    return steps;
  }

  public static CExecutionStep parseStep( Node nodeStep )
  {
    // timestamp, status, message
    String sTimestamp = nodeStep.getAttributes().getNamedItem( "timeStamp" ).getNodeValue();
    // timeStamp, status and message must be present: a missing one makes getNamedItem return null
    // and the getNodeValue call throw, and a non-numeric status throws NumberFormatException; none
    // of these is caught here.
    short status = Short.parseShort( nodeStep.getAttributes().getNamedItem( "status" ).getNodeValue() );
    String message = CTextUtils.unescapeAttributeString( nodeStep.getAttributes().getNamedItem( "message" ).getNodeValue() );
    String sStep = null;
    String sCheck = null;
    // step and check are optional: if step is missing both stay null, and if only check is missing
    // sStep is set but sCheck stays null, which still selects the short constructor below.
    try
    {
      sStep = CTextUtils.unescapeAttributeString( nodeStep.getAttributes().getNamedItem( "step" ).getNodeValue() );
      sCheck = CTextUtils.unescapeAttributeString( nodeStep.getAttributes().getNamedItem( "check" ).getNodeValue() );
    }
    catch ( Exception e )
    {
      System.out.println( "- - - No step or check!" );
    }

    // custom fields - types, names, values
    String cfType;
    String cfName;
    String cfValue;
    Vector v = new Vector();
    // A field without a type or name attribute throws and ends the loop; descriptors added before
    // it stay in v.
    try
    {
      NodeList nodeListFields = CXmlDocumentFactory.getNodeObjListFromXPath( nodeStep, "field" );
      for ( int i = 0; i < nodeListFields.getLength(); i++ )
      {
        Node fieldNode = nodeListFields.item( i );
        cfType = fieldNode.getAttributes().getNamedItem( "type" ).getNodeValue();
        cfName = CTextUtils.unescapeAttributeString( fieldNode.getAttributes().getNamedItem( "name" ).getNodeValue() );
        // Defaults to empty text, so a field whose value or content attribute is missing is still
        // added.
        cfValue = "";
        try
        {
          // text or html?
          if ( cfType.compareTo( "html" ) == 0 )
          {
            cfValue = CTextUtils.unescapeAttributeString( fieldNode.getAttributes().getNamedItem( "content" ).getNodeValue() );
          }
          else
          {
            cfValue = CTextUtils.unescapeAttributeString( fieldNode.getAttributes().getNamedItem( "value" ).getNodeValue() );
          }
        }
        catch ( Exception e )
        {
          System.out.println( "- - -  UNEXPECTED VALUE/CONTENT" );
        }

        CCustomFieldTypeAndNameAndValueDescriptor descriptor = new CCustomFieldTypeAndNameAndValueDescriptor( cfType, cfName, cfValue );
        v.add( descriptor );
        System.out.println( "- - - - added (" + cfType + ") " + cfName + "=" + cfValue );
      }
    }
    catch ( Exception e )
    {
      System.out.println( "- - - no custom fields for this testcase" );
    }
    System.out.println( "- - - - customFields=" + v );

    //---- create exec step
    if ( sStep == null || sCheck == null )
    {
      // The short constructor takes no field list, so fields parsed for a step lacking step or
      // check text are not kept.
      return new CExecutionStep( sTimestamp, status, message );
    }
    return new CExecutionStep( sTimestamp, status, sStep, sCheck, message, v );
  }
}
