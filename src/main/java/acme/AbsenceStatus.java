package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;

import java.awt.Color;
import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Used to configure the status names for absence records
 *
 */
public class AbsenceStatus implements ImportTask, IConstants
{
	/** status names by id and status ids by name
	    */
		private static java.util.HashMap idToName = new java.util.HashMap();
		private static java.util.HashMap nameToId = new java.util.HashMap();
		
		/**
		 * Runs once, on first use of the class. Each list/object element must carry a numeric id
		 * and a name attribute; a missing attribute or a non-numeric id makes class initialisation
		 * fail.
		 */
		static
		{
			NodeList nodes = CXmlDocumentFactory.getNodeObjListFromXPath
			(
				CXmlDocumentFactory.createXMLDoc
				(
					ServiceLocator.getReader().getStatusListXml()
				),
				"list/object" 
			);
			
			for(int i=0; i<nodes.getLength(); i++)
			{
				Node object = nodes.item(i);
				NamedNodeMap attr = object.getAttributes();
				// Keys are boxed Short, so a lookup must pass a short, not an int. A repeated id
				// or name replaces the earlier entry.
				idToName.put
				(
					Short.parseShort(attr.getNamedItem("id").getNodeValue()), 
					attr.getNamedItem("name").getNodeValue()
				);
				nameToId.put
				(
					attr.getNamedItem("name").getNodeValue(),
					Short.parseShort(attr.getNamedItem("id").getNodeValue())
				);
			}
		}
		
		/**
		 * return the name of a given status for display 
		 * @param statusId the status id 
		 * @return the localized status name
		 */
		public static String getStatusName(short statusId)
		{
			// Only 10 and 30 get localized names here. This does not depend on the names loaded
			// from the XML list.
			switch(statusId)
			{
			case 10:
				return AppSettings.localization.getTerm("absence.status.New");
			case 30:
				return AppSettings.localization.getTerm("absence.status.Approved");
			default:
				return "???status???";
			}
		}

		/**
		 * return the color associated with a given status for display 
		 * @param statusId the status id 
		 * @return the status color, or null for an unknown status
		 */
		public static java.awt.Color getStatusColor(short statusId)
		{
			// Unknown ids give null. describeTransitions calls getRGB on the result, so every id
			// in ShortValues.values must be 10 or 30.
			java.awt.Color statusColor = null;
			switch(statusId)
			{
			case 10:
				statusColor = IConstantsStyle.COLOR_STATUS_NEW;
				break;
			case 30:
				statusColor = IConstantsStyle.COLOR_STATUS_APPROVED;
				break;
			default:
				break;
			}
			return statusColor;
		}
		/**
		 * prepare a string representing the possible transitions for a given status where
		 * each possible transition described by:
		 *	 a status name, a status display id and a status color
		 * the list is provided to be generic and usable with different context 
		 * hence it's not reduced by the context.
		 * Transitions are semi-columns separated. The format of a transition is:
		 * "<status_name>:<status_color>:<status_display_id>:<status_transition_allowed>"
		 */
		public static String describeTransitions(short currentStatus)
		{
			// With values {10, 30}, current status 10 and permission 211, this gives
			// "New:c1:10:1;Approved:c2:30:1". The names are localized and the colors are signed
			// ARGB ints.
			StringBuffer transitions = new StringBuffer();
			
			for(int i=0; i<ShortValues.values.length; i++)
			{
				short status = ShortValues.values[i];
				transitions.append(getStatusName(ShortValues.values[i]));
				transitions.append(":");
				transitions.append(getStatusColor(ShortValues.values[i]).getRGB());
				transitions.append(":");
				transitions.append(status);
				transitions.append(":");
				transitions.append(isTransitionAllowed(currentStatus,status)?"1":"0");
				if(i < ShortValues.values.length -1)
				{
					transitions.append(";");
				}
			}
			
			return transitions.toString();
		}

		/**
		 * Tells whether a transition from the current status to the given status is allowed
		 *
		 * @param currentStatus only transitions possible from this state 
		 * @param status the target status
		 * @return true if the transition is allowed
		 */
		private static boolean isTransitionAllowed(short currentStatus, short status)
		{
			// The current status is always listed as allowed, so it stays selectable.
			if(status == currentStatus)
			{
				return true;
			}
			// authorized transitions depend on logged in user rights
			
			if (AppSettings.hasPermission(805))
			{
			}
			
			// 10 may move to 30 only with permission 211. 30 has no outgoing transition.
			switch(currentStatus)
			{
			// depend on source current status
			case 10:
				if(
					status == 30
					&&
					AppSettings.hasPermission(211)
					)
				{
					return true;
				}
				break;
			case 30:
				// no target
				return false;
			default:
				break;
			}
			return false;
		}
		
		public static int getStatusCount()
		{
			return idToName.size();
		}
		
		public static String[] getStatusNames()
		{			
			// The order follows HashMap iteration, not id order.
			return 
			(String[]) idToName.values().toArray
			(
				new String[idToName.size()]
			);
		}
		
		public static String getNameById(short id)
		{
			String r = (String)idToName.get(id); 
			return null==r? "": r; 
		}
		
		public static short getIdByName(String statusName)
		{
			Short id = (Short)nameToId.get(statusName);
			// -1 marks an unknown name. getNameById returns an empty string for an unknown id.
			return null==id? (short)-1: id.shortValue();
		}		
	
}
