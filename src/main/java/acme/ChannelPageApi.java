/*
 * Serves channel and page operations as static methods that each return a finished response
 * string: hand-built JSON with a result field of success or failure, or an HTML fragment for page
 * content. Reads go through ServiceLocator's reader, whose XML is parsed into a DOM and walked for
 * the id and name attributes of object elements. Writes go through its inserter, updater and
 * deleter, and the int they return decides success. No state is kept between calls, and request
 * parameters are printed to standard output before each server call.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Methods handling channels and pages, returning JSON (or HTML for page content) strings.
*/
public class ChannelPageApi implements ImportTask, SizeConstants, NumericValues, IConstants, IConstantsStyle, IConstantsThread 
{
    /**
     * Builds the JSON list of all channels from the reader's XML. With two object elements the
     * result is {"result": "success", "channels":[{"id":1,"name":"A"},{"id":2,"name":"B"}]}; with
     * none it is the same envelope with an empty array.
     */
    public static String listChannels ()
    {
        String xml_channel;        
        Document doc;                  
        NodeList nodeList;
        Node node;
        StringBuffer returnValue;
        String nodeId, nodeName; 
        
        xml_channel = ServiceLocator.getReader().getAllChannelsXml ();                  
        doc = CXmlDocumentFactory.createXMLDoc (xml_channel);
        // //object matches object elements at any depth. Only a null list is reported as a
        // failure; an empty list still yields success with an empty array.
        nodeList = CXmlDocumentFactory.getNodeObjListFromXPath (doc, "//object");        
        if (nodeList == null) 
        {
            return "{\"result\": \"failure\", \"message\": \"Error while retrieving all channels\"}";
        }
        returnValue = new StringBuffer ();
        returnValue.append("{\"result\": \"success\", \"channels\":[");
        if (nodeList.getLength () > 0) 
        {            
            for (int i=0; i<nodeList.getLength (); i++)
            {
                node = nodeList.item (i);
                // getNamedItem returns null when the attribute is absent, so an object element
                // without an id or name attribute ends in a NullPointerException rather than a
                // failure response.
                nodeId = node.getAttributes().getNamedItem ("id").getNodeValue();
                nodeName = node.getAttributes().getNamedItem ("name").getNodeValue();
                // The id is written without quotes, so its attribute text goes out verbatim and
                // reads as a JSON number when numeric. The name is passed through escapeJsonValue
                // before being quoted.
                returnValue.append("{\"id\":"+nodeId+ ",\"name\":\""+CTextUtils.escapeJsonValue(nodeName)+"\"}");
                // A comma goes after every item but the last, so the array never ends with a
                // trailing comma.
                if(i != nodeList.getLength() -1)
                    returnValue.append(",");
            }
        }
        returnValue.append("]}");
        
        return returnValue.toString();
    }
    
    /**
     * Same XML-to-JSON walk as listChannels, over all pages, under a pages key and with its own
     * failure message.
     */
    public static String listPages ()
    {
        String xml_page;        
        Document doc;                  
        NodeList nodeList;
        Node node;
        StringBuffer returnValue;
        String nodeId, nodeName; 
                
        xml_page = ServiceLocator.getReader().getAllPagesXml ();                  
        doc = CXmlDocumentFactory.createXMLDoc (xml_page);
        nodeList = CXmlDocumentFactory.getNodeObjListFromXPath (doc, "//object");        
        if (nodeList == null) 
        {
            return "{\"result\": \"failure\", \"message\": \"Error while retrieving all pages\"}";
        }
                
        returnValue = new StringBuffer ();
        returnValue.append("{\"result\": \"success\", \"pages\":[");
        if (nodeList.getLength () > 0) 
        {            
            for (int i=0; i<nodeList.getLength (); i++)
            {
                node = nodeList.item (i);
                nodeId = node.getAttributes().getNamedItem ("id").getNodeValue();
                nodeName = node.getAttributes().getNamedItem ("name").getNodeValue();
                returnValue.append("{\"id\":"+nodeId+ ",\"name\":\""+CTextUtils.escapeJsonValue(nodeName)+"\"}");
                if(i != nodeList.getLength() -1)
                    returnValue.append(",");
            }
        }
        returnValue.append("]}");
        
        
        return returnValue.toString();
    }

    /**
     * Returns one channel's id, name and description, or a failure response when the parsed
     * document has no first child.
     */
    public static String getChannel (String channelId)
    {
        String xml_channel;        
        Document doc;                  
        Node node;
        StringBuffer returnValue;
        String nodeName, channelDescription; 
                
        System.out.println ("- channelId="+channelId);
        
        xml_channel = ServiceLocator.getReader().getChannelXml (channelId);                  
        doc = CXmlDocumentFactory.createXMLDoc (xml_channel);
        // The channel is read from the document's first child: its name attribute gives the name,
        // and its text or CDATA body gives the description.
        node = doc.getFirstChild ();        
        if (node == null) 
        {
            return "{\"result\": \"failure\", \"message\": \"Channel does not exist\"}";
        }
                
        nodeName = node.getAttributes().getNamedItem ("name").getNodeValue();
        channelDescription = CXmlDocumentFactory.getNodeTextOrCDataContent (node);
        
        returnValue = new StringBuffer ();
        returnValue.append("{\"result\": \"success\", ");
        // The id echoed back is the channelId argument inserted as is, not a value read from the
        // XML.
        returnValue.append("\"id\":"+channelId+ ",");
        returnValue.append("\"name\":\""+CTextUtils.escapeJsonValue (nodeName)+"\",");
        returnValue.append("\"description\":\""+CTextUtils.escapeJsonValue (channelDescription)+"\"}");
        
        return returnValue.toString();
    }

    /**
     * Lists the pages linked to one channel, in the same id and name shape as listPages.
     */
    public static String listChannelPages (String channelId)
    {
        String xml_channel;        
        Document doc;                  
        NodeList nodeList;
        Node node;
        StringBuffer returnValue;
        String nodeId, nodeName;
        
        System.out.println ("- channelId="+channelId);
        
        xml_channel = ServiceLocator.getReader().getChannelPagesXml (channelId);                  
        doc = CXmlDocumentFactory.createXMLDoc (xml_channel);
        // Although the query starts at the first child, an XPath path beginning with // selects
        // from the document root, so every object element in the returned XML is listed.
        nodeList = CXmlDocumentFactory.getNodeObjListFromXPath (doc.getFirstChild (), "//object");        
        if (nodeList == null) 
        {
            return "{\"result\": \"failure\", \"message\": \"Channel does not exist\"}";
        }
                
        returnValue = new StringBuffer ();
        returnValue.append("{\"result\": \"success\", \"pages\":[");
        if (nodeList.getLength () > 0) 
        {            
            for (int i=0; i<nodeList.getLength (); i++)
            {
                node = nodeList.item (i);
                nodeId = node.getAttributes().getNamedItem ("id").getNodeValue();
                nodeName = node.getAttributes().getNamedItem ("name").getNodeValue();
                returnValue.append("{\"id\":"+nodeId+ ",\"name\":\""+CTextUtils.escapeJsonValue (nodeName)+"\"}");
                if(i != nodeList.getLength() -1)
                    returnValue.append(",");
            }
        }
        returnValue.append("]}");
        
        return returnValue.toString();
    }
    
        /**
         * Builds an HTML fragment rather than JSON: a heading with the escaped page id, fixed
         * text, and a heading with the current time, so calls made at different moments return
         * different content.
         */
        public static String getPageContent (String pageId)
        {       
        System.out.println ("- pageId="+pageId);
        StringBuffer content = new StringBuffer ();
        // String.valueOf turns a null pageId into the text null, so escapeHtml never receives null
        // here.
        content.append ("<h1>ESSAI with PAGE "+escapeHtml (String.valueOf (pageId))+"</h1>");
        content.append ("blah blah blah...");
        content.append ("<h2>12sp21 build#15829-269</h2>");
        content.append ("blah blah blah...");
        content.append ("<h2>"+CCalendarUtils.getCurrentTime () + "</h2>");
        content.append ("a chaque refresh l heure doit changer...");
        content.append ("blah blah blah...");

        return content.toString();
    }
    
    /**
     * Replaces the five characters that are special in HTML text and attributes with entities and
     * copies all others; for example a<b&"c becomes a&lt;b&amp;&quot;c. The builder's initial
     * capacity is only the input length, since entities make the text longer.
     */
    private static String escapeHtml (String text)
    {
        StringBuilder sb = new StringBuilder (text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt (i);
            switch (c)
            {
                case '&': sb.append ("&amp;"); break;
                case '<': sb.append ("&lt;"); break;
                case '>': sb.append ("&gt;"); break;
                case '"': sb.append ("&quot;"); break;
                case '\'': sb.append ("&#39;"); break;
                default: sb.append (c);
            }
        }
        return sb.toString();
    }
    
    /**
     * Creates a channel through the inserter and returns its new id. Only a positive id counts as
     * success, so zero and negative returns both give the failure response.
     */
    public static String createChannel (String channelName, String channelDescription)
    {
        System.out.println("- channelName="+channelName);
        System.out.println("- channelDescription="+channelDescription);
        int channelId = ServiceLocator.getInserter().createChannel (channelName, channelDescription);
        if (channelId > 0)
        {
            return "{\"result\": \"success\", \"channelid\": "+channelId+"}";
        }
        else
        {
            return "{\"result\": \"failure\", \"message\": \"Couldn't create channel\"}";
        }
    }
    
        /**
         * Same as createChannel for a page with a name and a URI, reporting the new id under
         * pageid.
         */
        public static String createPage (String pageName, String pageUri)
        {
        System.out.println ("- pageName="+pageName);
        System.out.println ("- path="+pageUri);
        int pageId = ServiceLocator.getInserter().createPage (pageName, pageUri);
        if (pageId > 0)
        {
            return "{\"result\": \"success\", \"pageid\": "+pageId+"}";
        }
        else
        {
            return "{\"result\": \"failure\", \"message\": \"Couldn't create page\"}";
        }    
    }
    
    /**
     * Only a positive return from the updater counts as success; zero is treated as failure here.
     */
    public static String updateChannel (String channelId, String channelName, String channelDescription)
    {
        System.out.println ("- channelId=" + channelId);
        System.out.println("- channelName=" + channelName);
        System.out.println("- channelDescription=" + channelDescription);
        int ret = ServiceLocator.getUpdater().updateChannel (channelId, channelName, channelDescription);
        if (ret > 0)
        {
            return "{\"result\": \"success\"}";
        }
        else
        {
            return "{\"result\": \"failure\", \"message\": \"Couldn't update channel\"}";
        }
    }    
    
        /**
         * Links a channel to the pages listed in channelPages, which CConversionUtils parses into
         * an Integer vector before the inserter call.
         */
        public static String setChannelPages (String channelId, String channelPages)
        {
        System.out.println ("- channelId=" + channelId);
        System.out.println("- pageIds=" + channelPages);
        
        Vector<Integer> pagesVector = CConversionUtils.delimitedStringToIntegerVector (channelPages);
        int ret = ServiceLocator.getInserter().linkChannelToPages (channelId, pagesVector); 
        // Unlike the create and update methods, a zero return counts as success here; only a
        // negative one gives the failure response.
        if (ret >= 0)
        {
            return "{\"result\": \"success\"}";
        }
        else
        {
            return "{\"result\": \"failure\", \"message\": \"Couldn't create page\"}";
        }
    }
     
     /**
      * Deletes a channel through the deleter; any return of zero or more is success, and a
      * negative one is failure.
      */
     public static String deleteChannel (String channelId)
     {
         System.out.println ("- channelId=" + channelId);
         int ret = ServiceLocator.getDeleter ().deleteChannel (channelId);
         if (ret >= 0)
         {
             return "{\"result\": \"success\"}";
         }
         else
         {
             return "{\"result\": \"failure\", \"message\": \"Couldn't delete channel\"}";
         }
     }
     
         /**
          * Same rule as deleteChannel, applied to a page id.
          */
         public static String deletePage (String pageId)
         {
         System.out.println ("- pageId=" + pageId);
         int ret = ServiceLocator.getDeleter ().deletePage (pageId);
         if (ret >= 0)
         {
             return "{\"result\": \"success\"}";
         }
         else
         {
             return "{\"result\": \"failure\", \"message\": \"Couldn't delete page\"}";
         }
    }
     

}
