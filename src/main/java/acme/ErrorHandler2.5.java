package acme;
import com.zenrano.xcommon.CCoverageStats;
import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CZipWriter;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;
import com.zenrano.xstudio.gui.IconDialog;
import com.zenrano.xstudio.gui.ResourceProvider;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.servlet.ServletContext;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** General utilities: wkhtml/converthtml setup, coverage statistics, license checks and value validation. */
public class ErrorHandler2 implements LevelIndices,ImportTask,IConstants{

	/** Extracts the wkhtml archive matching the OS from the jar into the temp folder and unzips it.
	@return  the local wkhtml folder, or null on failure */
	// ---------------------------------------------------------------------------------
	private static File prepareWkhtmlFolder(){
		///////////////////copying wkhtml folder from jar to temp folder and unzipping///////////////////////////

		File wkhtml_folder = new File(System.getProperty("java.io.tmpdir")+"/xstudio_wkhtml");

		// The folder is reused when it already exists; only a failed creation aborts.
		if (!wkhtml_folder.exists()){
			if (!wkhtml_folder.mkdirs()){
				CTraceUtils.trace((short) 1,AppContext.traceLevel,true,"[utilities     ]  ","couldn't create local wkhtml folder");
				return null;
			}
		}
		// now copy wkhtml folder from inside this jar into local folder
		File wkhtml_local_jar_file=null;
		// OS type: 2 and 3 use the linux archive, 1 and 4 the windows archive
		switch(AppContext.unsetIndex){
			case 2:
			case 3:
			wkhtml_local_jar_file= new File(System.getProperty("java.io.tmpdir")+"/xstudio_wkhtml/wkhtml_linux32.zip");

			// A zip left by an earlier run is deleted first so that the copy from the jar replaces
			// it; if it cannot be deleted, the method gives up.
			if (wkhtml_local_jar_file.exists()){
				if (CFileUtils.deleteFile(wkhtml_local_jar_file)){

				} else {
					CTraceUtils.trace((short) 1,AppContext.traceLevel,true,"[utilities     ]  ","couldn't delete local wkhtml zip file " +  wkhtml_local_jar_file);
					return null;
				}
			}

			if (CFileUtils.streamToFile(ResourceProvider.getInstance().getClassLoader().getResourceAsStream("wkhtml_linux32.zip"), wkhtml_local_jar_file)){

			} else {
				CTraceUtils.trace((short) 1,AppContext.traceLevel,true,"[utilities     ]  ","couldn't extract wkhtml zip file " +  wkhtml_local_jar_file+" from the signed jar");
				return null;
			}

			//// now let's unzip the previous file

			CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","unzipping "+ wkhtml_local_jar_file+"...");
			if(CZipWriter.unzip(wkhtml_local_jar_file.getAbsolutePath())){

			} else {
				return null;
			}


			File wkhtml_real_file = new File(System.getProperty("java.io.tmpdir")+"/xstudio_wkhtml/bin/wkhtmltopdf");

			// The unzipped linux binary must be marked executable before it can be run; the
			// windows branch needs no such step.
			wkhtml_real_file.setExecutable(true);


			break;

			case 1:
			case 4:
			wkhtml_local_jar_file= new File(System.getProperty("java.io.tmpdir")+"/xstudio_wkhtml/wkhtml_win32_msvc.zip");

			if (wkhtml_local_jar_file.exists()){
				if (CFileUtils.deleteFile(wkhtml_local_jar_file)){

				} else {
					CTraceUtils.trace((short) 1,AppContext.traceLevel,true,"[utilities     ]  ","couldn't delete local wkhtml zip file " +  wkhtml_local_jar_file);
					return null;
				}
			}

			if (CFileUtils.streamToFile(ResourceProvider.getInstance().getClassLoader().getResourceAsStream("wkhtml_win32_msvc.zip"), wkhtml_local_jar_file)){

			} else {
				CTraceUtils.trace((short) 1,AppContext.traceLevel,true,"[utilities     ]  ","couldn't extract wkhtml zip file " +  wkhtml_local_jar_file+" from the signed jar");
				return null;
			}

			//// now let's unzip the previous file

			CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","unzipping the jar"+ wkhtml_local_jar_file+"...");
			if(CZipWriter.unzip(wkhtml_local_jar_file.getAbsolutePath())){

			} else {
				return null;
			}

			break;
			// Any OS index other than 1 to 4 returns null with no archive extracted.
			default :
					CTraceUtils.trace((short) 1,AppContext.traceLevel,true,"[utilities     ]  ","Error: OS not supported!");
					return null;
		}

		/////////////////////////////////////////////////////////////////////////////


		return wkhtml_folder;
	}



	/** Locates the converthtml folder when running in a servlet context.
	@return  the converthtml folder, or null if there is no context or it is not found */
	// ---------------------------------------------------------------------------------
	public static File installConverthtml(ServletContext context){
		CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","installing converthtml...");

		File converthtml_folder = null;
		// Without a servlet context no lookup is done and null is returned.
		if (context!=null){
			CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","looking in converthtml/linux64 or converthtml/win64 (Servlet) for converhtml...");
			converthtml_folder = findLocalConverthtmlFolder(context);
		}
		return converthtml_folder;

	}

	/** Looks for the converthtml folder matching the OS (linux64 or win64).
	@return  the existing folder, or null */
	// ---------------------------------------------------------------------------------
	private static File findLocalConverthtmlFolder(ServletContext context){
		String converthtml_path= AppContext.lastSearchText+"/"+"converthtml";
		CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","converthtml absolute path: "+converthtml_path);

		// Here only 2 and 3 map to linux64 and 4 to win64; index 1 is treated as unsupported.
		switch(AppContext.unsetIndex){
			case 2:
			case 3:


			CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","looking locally in "+converthtml_path+"/linux64 for converthtml...");

			File converthtml_local_folder;

			converthtml_local_folder = new File(converthtml_path+"/linux64");



			if (converthtml_local_folder.exists()){
				CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","converthtml folder found in "+converthtml_local_folder.getAbsolutePath());

				return converthtml_local_folder;

			} else {

				CTraceUtils.trace((short) 1,AppContext.traceLevel,true,"[utilities     ]  ","couldn't find local converthtml folder: " +converthtml_local_folder.getAbsolutePath());

			}

			return null;

			case 4:


			CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","looking locally in "+converthtml_path+"/win64 for converthtml...");

			converthtml_local_folder = new File(converthtml_path+"/win64");



			if (converthtml_local_folder.exists()){
				CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","converthtml folder found in "+converthtml_local_folder.getAbsolutePath());

				return converthtml_local_folder;

			} else {

				CTraceUtils.trace((short) 1,AppContext.traceLevel,true,"[utilities     ]  ","couldn't find local converthtml folder: " +converthtml_local_folder.getAbsolutePath());

			}

			break;
			default :
					CTraceUtils.trace((short) 1,AppContext.traceLevel,true,"[utilities     ]  ","Error: OS not supported!");
					return null;
		}

		return null;
	}


	/** Collects the "id" attribute of each node. */
	// ---------------------------------------------------------------------------------
	public static Vector collectIds(NodeList n){
		Vector requirements;
		Node attr;
		NamedNodeMap map;

		requirements=new Vector();
		for(int i=0;i<n.getLength();i++){
			map=n.item(i).getAttributes();
			attr=map.getNamedItem("id");
			// Each node must carry an id attribute; a missing one makes attr null and throws.
			requirements.add(attr.getNodeValue());
		}
		return requirements;
	}
	// ---------------------------------------------------------------------------------


	/** Collects the "id" attribute of each node as an Integer. */
	// ---------------------------------------------------------------------------------
	public static Vector collectIntIds(NodeList n){
		Vector ids;
		Node attr;
		NamedNodeMap map;

		ids=new Vector();
		for(int i=0;i<n.getLength();i++){
			map=n.item(i).getAttributes();
			attr=map.getNamedItem("id");
			// Each node must carry a numeric id attribute; a missing attribute or a non-numeric
			// value throws instead of being skipped.
			ids.add(Integer.valueOf((String)attr.getNodeValue()));
		}
		return ids;
	}
	// ---------------------------------------------------------------------------------

	/** Maps the "id" attribute of each node to its "status" attribute.
	@param indexedKey  if true, keys are made unique as id_index */
	// ---------------------------------------------------------------------------------
	public static HashMap mapIdToStatus(NodeList n, boolean indexedKey){


		HashMap idToStatus_hashmap;
		NamedNodeMap map;
		Node idAttr;
		Node stateAttr;
		String currentId,currentStateCode;
		Node node;

		idToStatus_hashmap = new HashMap();
		for(int i=0;i<n.getLength();i++){
			node=n.item(i);
			map=node.getAttributes();
			idAttr=map.getNamedItem("id");
			stateAttr=map.getNamedItem("status");
			// Both id and status attributes are required on every node; either missing makes the
			// call throw.
			currentId = idAttr.getNodeValue();
			currentStateCode = stateAttr.getNodeValue();

			if (indexedKey){
				// The index suffix keeps duplicate ids from overwriting each other. For example,
				// two nodes with id 7 at positions 0 and 3 give keys 7_0 and 7_3; without it, the
				// later status replaces the earlier one.
				idToStatus_hashmap.put(currentId+"_"+i,currentStateCode);
			} else {
				idToStatus_hashmap.put(currentId,currentStateCode);
			}

		}
		return idToStatus_hashmap;
	}
	// ---------------------------------------------------------------------------------

	/** Counts the id_index keys whose id is in ids and whose status equals the given one. */
	// ---------------------------------------------------------------------------------
	public static int countStatusForIds(Vector ids, HashMap stateToStatus_hashmap, String status){

		String key = null;
		int count =0;
		for(Iterator iter = stateToStatus_hashmap.keySet().iterator(); iter.hasNext() ; ) {
			key = (String) iter.next();
			// Keys are expected in the id_index form built by mapIdToStatus with indexedKey true;
			// a key with no underscore makes indexOf return -1 and substring throw. The ids vector
			// must hold strings, since a string prefix is what is looked up.
			if (!ids.contains(key.substring(0,key.indexOf("_")))) continue;
			if (((String)stateToStatus_hashmap.get(key)).equals(status)){
				count++;
			}

		}
		return count;

	}

	/** Counts the entries whose status equals the given one. */
	// ---------------------------------------------------------------------------------
	public static int countByStatus(HashMap stateToStatus_hashmap, String status){

		String key = null;
		int count =0;
		for(Iterator iter = stateToStatus_hashmap.keySet().iterator(); iter.hasNext() ; ) {
			key = (String) iter.next();
			if (((String)stateToStatus_hashmap.get(key)).equals(status)){
				count++;
			}

		}
		return count;

	}


	/** Merges the id_index keys into a single status per id: status 2 replaces any other status,
	and any status replaces status 1.
	@param  stateToStatus_hashmap  keyed by id_index, values are status codes as strings
	@return  a map keyed by the integer id, values are the retained status as Short */
	// ---------------------------------------------------------------------------------
	public static HashMap resolveStatusPriority(HashMap stateToStatus_hashmap){
		HashMap resolvedStateToStatus_hashmap = new HashMap();
		int currentId;
		int shortIndex;
		String key=null;
		short currentstateStatus;
		short existingState;
		for(Iterator iter = stateToStatus_hashmap.keySet().iterator(); iter.hasNext() ; ) {
			key = (String) iter.next();
			shortIndex = key.indexOf("_");
			currentId = Integer.parseInt(key.substring(0,shortIndex));
			currentstateStatus = Short.parseShort((String)stateToStatus_hashmap.get(key));
			// The map is keyed by the autoboxed Integer id, so callers must look it up with an int
			// or Integer, not with the string prefix.
			if (resolvedStateToStatus_hashmap.get(currentId)!=null){
				existingState = ((Short)resolvedStateToStatus_hashmap.get(currentId));
				// Status 2 always wins once seen, and status 1 is only kept while no other status
				// has appeared. For example, entries 5_0=1, 5_1=3 and 5_2=2 resolve to 2 for id 5,
				// and 5_0=1 with 5_1=3 resolves to 3.
				if ((currentstateStatus==2 && existingState!=2) || (currentstateStatus!=1 && existingState==1)){
					resolvedStateToStatus_hashmap.put(currentId,currentstateStatus);
				}
				continue;
			}
			resolvedStateToStatus_hashmap.put(currentId,currentstateStatus);
		}
		return resolvedStateToStatus_hashmap;
	}
	// ---------------------------------------------------------------------------------


	/** Computes coverage statistics for each group of ids.
	@param ids  one vector of ids per group
	@param  filteredCoverageMaps  one map per group, from id to the descriptor of its state ids
	@param  stateToStatus_hashmap  status code of each state id
	@return one table per group, keyed by id, with a CCoverageStats per id */
	// ---------------------------------------------------------------------------------
	public static Hashtable[] computeCoverageStatsArray(Vector[] ids, HashMap[] filteredCoverageMaps, HashMap stateToStatus_hashmap){

		Hashtable[] result = new Hashtable[ids.length];
		ArrayList statesIds;
		// Each group k reads ids[k] and filteredCoverageMaps[k], so both arrays must be at least
		// as long as ids.
		for(int k = 0; k < ids.length; k++) {
			Hashtable cov_status_hashtable = new Hashtable();
			for(Iterator iter = ids[k].iterator(); iter.hasNext() ; )  {
				Integer key = (Integer) iter.next();
				int idId = key;
				// The id is autoboxed back to Integer for the lookup, so the coverage map must be
				// keyed by Integer.
				CIdArrayDescriptor idArrayDescriptor = (CIdArrayDescriptor)filteredCoverageMaps[k].get(idId);
				// get the list of all status for the current id
				int passF,failBF,warningF,notcoveredF,impactedF;
				passF=0;
				failBF=0;
				warningF=0;
				notcoveredF=0;
				impactedF=0;
				short stateCode;
				// An id with no descriptor still gets an entry, with all five counts at zero.
				if (idArrayDescriptor!=null){
					statesIds=idArrayDescriptor.idArray;

					for(Iterator iter2 = statesIds.iterator(); iter2.hasNext() ; )  {
						Integer currentIdStatus = (Integer) iter2.next();
						int idStatus = currentIdStatus;
						stateCode=0;
						try{
							// A state id missing from the map gives null, and unboxing it throws;
							// the catch leaves stateCode at 0, which lands in the default branch
							// and counts as not covered.
							stateCode = (Short) stateToStatus_hashmap.get(idStatus);
						} catch(Exception e){

							// no status for this state id: counted as not covered
						}
						// Codes 1 to 4 map to pass, failed, warning and impacted in that order;
						// any other code, including 0, counts as not covered.
						switch (stateCode){
							case 1 :
							passF++;
							break;
							case 2 :
							failBF++;
							break;
							case 3 :
							warningF++;
							break;
							case 4 :
							impactedF++;
							break;
							default :
							notcoveredF++;
							break;

						}

					} // end for
				}
				CCoverageStats currentCoverageStats = new CCoverageStats(passF, failBF, warningF,notcoveredF,impactedF);
				cov_status_hashtable.put(idId, currentCoverageStats);
			}
			result[k] = cov_status_hashtable;
		}
		return result;
	}


	/** Computes coverage statistics for each id from the statuses of its state ids.
	@param ids  the ids
	@param  filteredCoverageMap  map from id to the descriptor of its state ids
	@param  stateToStatus_hashmap  status code of each state id
	@return a table keyed by id, with a CCoverageStats per id */
	// ---------------------------------------------------------------------------------
	public static Hashtable computeCoverageStats(Vector ids, HashMap filteredCoverageMap, HashMap stateToStatus_hashmap){

		Hashtable cov_status_hashtable = new Hashtable();


		// browse each id

		for(Iterator iter = ids.iterator(); iter.hasNext() ; )  {

			Integer key = (Integer) iter.next();
			int idId = key;
			CIdArrayDescriptor idArrayDescriptor = (CIdArrayDescriptor)filteredCoverageMap.get(idId);

			// get the list of all status for the current id
			int passF,failBF,warningF,notcoveredF,impactedF;
			passF=0;
			failBF=0;
			warningF=0;
			notcoveredF=0;
			impactedF=0;
			short stateCode;
			// An id with no descriptor still gets an entry, with all five counts at zero.
			if (idArrayDescriptor!=null){
				ArrayList statesIds=idArrayDescriptor.idArray;

				for(Iterator iter2 = statesIds.iterator(); iter2.hasNext() ; )  {
					Integer currentIdStatus = (Integer) iter2.next();
					int idStatus = currentIdStatus;
					stateCode=0;
					try{
						// A state id missing from the map gives null, and unboxing it throws; the
						// catch leaves stateCode at 0, so it is counted as not covered below.
						stateCode = (Short) stateToStatus_hashmap.get(idStatus);
					} catch(Exception e){

						// no status for this state id: counted as not covered
					}
					// Codes 1 to 4 map to pass, failed, warning and impacted in that order; any
					// other code, including 0, counts as not covered.
					switch (stateCode){
						case 1 :
						passF++;
						break;
						case 2 :
						failBF++;
						break;
						case 3 :
						warningF++;
						break;
						case 4 :
						impactedF++;
						break;
						default :
						notcoveredF++;
						break;

					}

				} // end for
			}

			CCoverageStats currentCoverageStats = new CCoverageStats(passF, failBF, warningF,notcoveredF,impactedF);
			cov_status_hashtable.put(idId, currentCoverageStats);


		}
		return cov_status_hashtable;
	}





	/** Warns the user when enabling additionalUsers more users reaches or exceeds the user limit of a license.
	@param additionalUsers  number of users about to be enabled */
	// ---------------------------------------------------------------------------------
	public static void checkLicenseUserLimit(int additionalUsers){

		Enumeration enum_ = AppContext.pluginVersions.keys();
		String versionKey=null;
		String pluginLicenseKey=null;
		/* look for a license of XStudio */
		while(enum_.hasMoreElements()){
			versionKey=(String)enum_.nextElement();
			if (versionKey.startsWith("SUPPORT_") || versionKey.startsWith("ZENRANO_") || versionKey.equals("QALMED")){
				CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","a license exists: "+versionKey);
				// Each matching license refreshes the shared enabled user count, so the dialogs
				// compare against the current total.
				AppContext.enabledUserCount=(int)ServiceFactory.getConfigService().getEnabledUserCount();
				CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","currently enabled users: "+AppContext.enabledUserCount);
				pluginLicenseKey="license.plugin."+versionKey;
				// Unlike the methods below, this lookup is not guarded, so a license key missing
				// from the configuration throws out of the method.
				String licenseKeyString=AppContext.pluginConfig.getProperties().getProperty(pluginLicenseKey).trim();
				License license = new License(licenseKeyString);
				LicenseInfo lic=license.getProperties();
				int maxUsers=0;
				try{
					maxUsers=Integer.parseInt(lic.getMaxUsers());
				}catch(NumberFormatException e){
				}catch(NullPointerException e){
				}
				CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","max users supported: "+maxUsers);
				// An exact match means the last allowed user is about to be enabled. A maxUsers of
				// 0 left by an unreadable license can still match here when the total is 0.
				if (maxUsers==AppContext.enabledUserCount+additionalUsers){
					// last user warning
					Vector messages = new Vector();
					messages.add(AppContext.localization.getTerm("warning.resolution.contact_sales_to_extend_your_license"));
					PanelNavigator.showDialog(new IconDialog(), new MessageListPanel(messages, AppContext.localization.getTerm("warning.content.Last_user_supported_by_license"), ElementIconLoader.getPreloadedIcon("STATUS_INFO")).getPanel(), AppContext.localization.getTerm("label.Warning"), true, true, null, null);

				}
				// The maxUsers>0 guard keeps an unreadable license, left at 0, from raising this
				// warning.
				if (maxUsers>0 && maxUsers<AppContext.enabledUserCount+additionalUsers){
					// user limit exceeded warning
					Vector messages = new Vector();
					messages.add(AppContext.localization.getTerm("warning.resolution.contact_sales_now_to_extend_your_license"));
					PanelNavigator.showDialog(new IconDialog(), new MessageListPanel(messages, AppContext.localization.getTerm("warning.content.Number_of_users_will_exceed_license"), ElementIconLoader.getPreloadedIcon("STATUS_WARNING")).getPanel(), AppContext.localization.getTerm("label.Warning"), true, true, null, null);
				}
			}
		}

	}


	/** Returns the number of enabled users and the maximum number of users of the first readable license.
	@return  {enabled users, max users (0 if no license could be read)} */
	// ---------------------------------------------------------------------------------
	public static int[] getLicenseUserCounts(){
		int[] result = new int[2];
		result[0]=0;
		result[1]=0;
		int nbEnabledUsers=(int)ServiceFactory.getConfigService().getEnabledUserCount();
		CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","nbEnabledUsers = "+nbEnabledUsers);
		result[0]=nbEnabledUsers;



		Enumeration enum_ = AppContext.pluginVersions.keys();
		String versionKey=null;
		String pluginLicenseKey=null;
		/* look for a license of XStudio */
		while(enum_.hasMoreElements()){
			versionKey=(String)enum_.nextElement();
			if (versionKey.startsWith("SUPPORT_") || versionKey.startsWith("ZENRANO_") || versionKey.equals("QALMED")){
				CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","a license exists: "+versionKey);
				AppContext.enabledUserCount=(int)ServiceFactory.getConfigService().getEnabledUserCount();
				CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","currently enabled users: "+AppContext.enabledUserCount);
				pluginLicenseKey="license.plugin."+versionKey;
				try{
					String licenseKeyString=AppContext.pluginConfig.getProperties().getProperty(pluginLicenseKey).trim();
					License license = new License(licenseKeyString);
					LicenseInfo lic=license.getProperties();

					int maxUsers=Integer.parseInt(lic.getMaxUsers());

					CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","max users supported: "+maxUsers);
					result[1]=maxUsers;
					// Only the first license whose max users parses is used; a license that fails
					// to parse is skipped and the search goes on.
					break;
				}catch(NumberFormatException e){
				}catch(NullPointerException e){
				}
			}
		}


		return result;
	}


	/** Returns a warning text if enabling additionalUsers more users would exceed the license limit, else an empty string. */
	// ---------------------------------------------------------------------------------
	public static String getLicenseWarning(int additionalUsers, CLocalization localization){
		if (AppContext.pluginVersions==null){
			int nbEnabledUsers=(int)ServiceFactory.getConfigService().getEnabledUserCount();
			CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","currently enabled users: "+nbEnabledUsers);
			// Without any plugin versions, a fixed limit of 4 users applies. For example, 3
			// enabled plus 2 additional gives 5, which is over 4 and returns the warning.
			int maxUsers=4;
			if (maxUsers<nbEnabledUsers+additionalUsers){
				return localization.getTerm("warning.resolution.contact_sales_now_to_extend_your_license");
			}
			else{
				return "";
			}
		}

		Enumeration enum_ = AppContext.pluginVersions.keys();
		String versionKey=null;
		String pluginLicenseKey=null;
		/* look for a license of XStudio */
		while(enum_.hasMoreElements()){
			versionKey=(String)enum_.nextElement();
			if (versionKey.startsWith("SUPPORT_") || versionKey.startsWith("ZENRANO_") || versionKey.equals("QALMED")){
				CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","a license exists: "+versionKey);
				int nbEnabledUsers=(int)ServiceFactory.getConfigService().getEnabledUserCount();
				CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","currently enabled users: "+nbEnabledUsers);
				pluginLicenseKey="license.plugin."+versionKey;
				try{
					String licenseKeyString=AppContext.pluginConfig.getProperties().getProperty(pluginLicenseKey).trim();
					License license = new License(licenseKeyString);
					LicenseInfo lic=license.getProperties();

					int maxUsers=Integer.parseInt(lic.getMaxUsers());

					CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[utilities     ]  ","max users supported: "+maxUsers);
					// The first readable license decides the answer; reaching exactly maxUsers is
					// allowed, only going past it warns.
					if (maxUsers<nbEnabledUsers+additionalUsers){
						return localization.getTerm("warning.resolution.contact_sales_now_to_extend_your_license");
					}
					else{
						return "";
					}
				}catch(NumberFormatException e){
				}catch(NullPointerException e){
				}
			}
		}


		// When no license could be read, no warning is given.
		return "";
	} // end getLicenseWarning


	// ---------------------------------------------------------------------------------
	public static boolean validateInteger(String value){
		// An empty value is rejected as a missing default value rather than as a bad integer. A
		// null value throws.
		if (value.length()>0){
			try{
				Integer.parseInt(value);
			} catch (Exception e){

				// The error dialog is only shown when showGrid is set; false is returned either
				// way.
				if (AppContext.showGrid){
					CUtils.showErrorMessage(null,
										AppContext.localization.getTerm("error.title.Invalid_format"),
										AppContext.localization.getTerm("error.content.Invalid_integer"),
										AppContext.localization.getTerm("error.resolution.Set_valid_number"),
										0
											);
				}
				return false;
			}
		}
		else{
			if (AppContext.showGrid){
				CUtils.showErrorMessage(null,
									AppContext.localization.getTerm("error.title.Invalid_format"),
									AppContext.localization.getTerm("error.content.No_default_value_provided"),
									AppContext.localization.getTerm("error.resolution.Set_a_default_value"),
									0
										);
			}
			return false;
		}
		return true;


	}

	// ---------------------------------------------------------------------------------
	public static boolean validateIntegerList(String valuesString,  boolean required){
		if (valuesString.length()>0){
			// Splitting on ";" drops trailing empty fields, but an empty field in the middle, as
			// in "1;;2", fails to parse and rejects the whole list.
			String values[] = valuesString.split(";");
			if (values!=null && values.length>0){
				try{
						for (int i=0;i<values.length;i++){
							Integer.parseInt(values[i]);
					}
				} catch (Exception e){

						if (AppContext.showGrid){
							CUtils.showErrorMessage(null,
																AppContext.localization.getTerm("error.title.Invalid_format"),
																AppContext.localization.getTerm("error.content.Invalid_integer_list"),
																AppContext.localization.getTerm("error.resolution.Set_valid_number"),
																0
						);
						}
						return false;

				}
			}
		}
		else{
			if (required){
				if (AppContext.showGrid){
					CUtils.showErrorMessage(null,
																AppContext.localization.getTerm("error.title.Invalid_format"),
																AppContext.localization.getTerm("error.content.No_normal_values_provided"),
																AppContext.localization.getTerm("error.resolution.Set_at_least_one_normal_value"),
																0
							);
				}
				return false;
			}
			// An empty list is only an error when required is true.
			return true;
		}
		return true;


	}

	// ---------------------------------------------------------------------------------
	public static boolean validateIntegerLists(String normalValuesString, String metaString,  boolean required){
		if (normalValuesString.length()>0){
			String normalValues[] = normalValuesString.split(";");
			if (normalValues!=null && normalValues.length>0){
				try{
						for (int i=0;i<normalValues.length;i++){
							Integer.parseInt(normalValues[i]);
					}
				} catch (Exception e){

						if (AppContext.showGrid){
							CUtils.showErrorMessage(null,
																AppContext.localization.getTerm("error.title.Invalid_format"),
																AppContext.localization.getTerm("error.content.Invalid_integer_list"),
																AppContext.localization.getTerm("error.resolution.Set_valid_number"),
																0
						);
						}
						return false;

				}
			}
			// the second list is only checked when the first one is not empty
			if (metaString!=null && metaString.length()>0){
				String metaValues[] = metaString.split(";");
				if (metaValues!=null && metaValues.length>0){
					try{
							for (int i=0;i<metaValues.length;i++){
								Integer.parseInt(metaValues[i]);
						}
					} catch (Exception e){

							if (AppContext.showGrid){
								CUtils.showErrorMessage(null,
																	AppContext.localization.getTerm("error.title.Invalid_format"),
																	AppContext.localization.getTerm("error.content.Invalid_integer_list"),
																	AppContext.localization.getTerm("error.resolution.Set_valid_number"),
																	0
							);
							}
							return false;

					}
				}
			}
		}
		else{
			// An empty first list is only an error when required is true, and the second list is
			// then not checked.
			if (required){
				if (AppContext.showGrid){
					CUtils.showErrorMessage(null,
																AppContext.localization.getTerm("error.title.Invalid_format"),
																AppContext.localization.getTerm("error.content.No_normal_values_provided"),
																AppContext.localization.getTerm("error.resolution.Set_at_least_one_normal_value"),
																0
							);
				}
				return false;
			}
		}
		return true;


	}

	// ---------------------------------------------------------------------------------
	public static boolean hasPossibleValues(String valuesString,  boolean required){
		if (valuesString.length()>0){
			// String.split never returns null, but ";" alone gives an empty array, so this returns
			// false without showing an error.
			String values[] = valuesString.split(";");
			if (values!=null && values.length>0){
				return true;
			}
			return false;


		}
		else{
			if (required){
				if (AppContext.showGrid){
					CUtils.showErrorMessage(null,
																AppContext.localization.getTerm("error.title.Invalid_format"),
																AppContext.localization.getTerm("error.content.No_normal_values_provided"),
																AppContext.localization.getTerm("error.resolution.Set_at_least_one_normal_value"),
																0
							);
				}
			} else {
				return true;
			}
		}
		// A required but empty list shows the error, when showGrid is set, and falls through to
		// false.
		return false;


	}

	// ---------------------------------------------------------------------------------
	public static boolean validateDefaultInList(String possibleValuesString, String defaultValue){
		if (possibleValuesString.length()>0){
			String values[] = possibleValuesString.split(";");
			if (values!=null && values.length>0){
				for (int i=0;i<values.length;i++){
					// The default must equal one entry exactly; no trimming is done, so "a" does
					// not match " a".
					if (values[i].equals(defaultValue)){
						return true;
					}
				}
				if (AppContext.showGrid){
					CUtils.showErrorMessage(null,
																AppContext.localization.getTerm("error.title.Invalid_format"),
																AppContext.localization.getTerm("error.content.Invalid_default_value_provided"),
																AppContext.localization.getTerm("error.resolution.Set_a_default_value_included_in_possible_values"),
																0
					);
				}
			}
			else{
				if (AppContext.showGrid){
					CUtils.showErrorMessage(null,
																AppContext.localization.getTerm("error.title.Invalid_format"),
																AppContext.localization.getTerm("error.content.No_possible_values_provided"),
																AppContext.localization.getTerm("error.resolution.Set_at_least_one_possible_value"),
																0
					);
				}
			}
		}
		else{
			if (AppContext.showGrid){
				CUtils.showErrorMessage(null,
															AppContext.localization.getTerm("error.title.Invalid_format"),
															AppContext.localization.getTerm("error.content.No_possible_values_provided"),
															AppContext.localization.getTerm("error.resolution.Set_at_least_one_possible_value"),
															0
					);
			}
		}
		// Every path that does not find the default returns false, after an error when showGrid is
		// set.
		return false;
	}

}
