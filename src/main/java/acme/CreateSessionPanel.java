/*
 * Builds the agent selection tree for session creation and pre-selects an agent in it, using an
 * AgentTreeFactory that receives this panel as its host. When the plugin key is registered, the
 * tree is built in mode 5 and ErrorHandler2 is asked to handle either the configured default agent
 * or the current agent. On success the selection checkbox is ticked, the selected-nodes filter is
 * applied and the model is refreshed. Otherwise the tree is built in mode 7, limited to node type
 * 24, and the enable calls are used without the filter step. When pre-selection fails and the
 * selection is small, the whole tree is expanded.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class CreateSessionPanel 
	implements
		TreeSpecHost
{

	/**
	 * Stored with package visibility; this class itself never reads it.
	 */
	final CreateSchedulePanel owner;
	private final AgentTreeFactory factory;
	
	
	public CreateSessionPanel (
			final CreateSchedulePanel   owner,
			
			final FilterableTreeNode candidates,
			final Hashtable selected,
			final Hashtable branch)
	{
		super ();
		

		this .owner = owner;
		
		// Created with this panel as host; every branch below builds and configures it.
		this .factory = new AgentTreeFactory (this);
		
		int count = 0;
			
		if (AppSettings.pluginVersions .get (
				"ZENRANO_ALM") != null)
		{		
			this .factory .buildTree (
						(short) 5, 
						candidates,
						selected,
						branch);
			// The default agent is used only when its id is positive and the auto-select option is
			// on; otherwise the current agent is tried.
			if ( (AppSettings.applicationConfigBackup
					.defaultAgentId > 0) && 
				 (AppSettings.applicationConfigBackup
					.defaultAgentAutomaticallySelectedInGUI) )
			{	
				CTraceUtils .trace (
						(short) 3,
						AppSettings .traceLevel,
						true, 
						"[panel crt sess]  ",
						"pre-selecting agent " + 
								AppSettings .applicationConfigBackup .defaultAgentId + "...");
				// A true result ticks the selection checkbox and switches the tree to the
				// selected-nodes filter.
				if (ErrorHandler2 .disableAgentNode (
						this .factory,
						"" + AppSettings.applicationConfigBackup .defaultAgentId) )
				{
					this .factory .getTreeLayout () .getSelectionCheckBox () .setSelected (true);
					
					PanelNavigator .applySelectedNodesFilterToggle (
							this,
							this .factory .getTreeLayout () .getSelectionCheckBox () );
					this .factory .refreshModel ();
				}
				else
				if (selected .size () < 
						AppSettings .applicationConfigBackup .getMaxNumberSelectedNodesAutoExpanded ())
				{
					this .factory .expandAllFromRoot ();
				}
			}
			else
			{
				// Same sequence as above, but for the current agent instead of the configured
				// default.
				if (ErrorHandler2 .disableCurrentAgent (this .factory) )
				{
					this .factory .getTreeLayout () .getSelectionCheckBox () .setSelected (true);
					
					PanelNavigator .applySelectedNodesFilterToggle (
							this,
							this .factory .getTreeLayout () .getSelectionCheckBox () );
					this .factory .refreshModel ();
				}
				else
				if (selected .size () < 
						AppSettings .applicationConfigBackup .getMaxNumberSelectedNodesAutoExpanded ())
				{
					this .factory .expandAllFromRoot ();
				}
			}
		}
		else
		if (AppSettings.pluginVersions .get (
				"ZENRANO_ALM") != null)
		{
			// Builds in mode 2 and then repeats the pre-selection steps of the branch above.
			this .factory .buildTree (
						(short) 2,
						candidates,
						selected,
						branch);
			if ( (AppSettings .applicationConfigBackup
					.defaultAgentId > 0) && 
				 (AppSettings .applicationConfigBackup
					.defaultAgentAutomaticallySelectedInGUI ) )
			{
				CTraceUtils .trace (
						(short) 3,
						AppSettings .traceLevel,
						true, 
						"[panel crt sess]  ",
						"pre-selecting agent " + 
								AppSettings .applicationConfigBackup .defaultAgentId + "...");
				if (ErrorHandler2 .disableAgentNode (
						this .factory,
						"" + AppSettings.applicationConfigBackup .defaultAgentId) )
				{
					this .factory .getTreeLayout () .getSelectionCheckBox () .setSelected (true);
					
					PanelNavigator .applySelectedNodesFilterToggle (
							this,
							this .factory .getTreeLayout () .getSelectionCheckBox ());
					this .factory .refreshModel ();
				}
				else
				if (selected .size () < 
						AppSettings .applicationConfigBackup .getMaxNumberSelectedNodesAutoExpanded ())
				{
					this .factory .expandAllFromRoot ();
				}
			}
			else
			{
				if (ErrorHandler2 .disableCurrentAgent (this.factory) )
				{
					this.factory .getTreeLayout ().getSelectionCheckBox ().setSelected (true);
					
					PanelNavigator.applySelectedNodesFilterToggle (
							this,
							this.factory .getTreeLayout ().getSelectionCheckBox () );
					this .factory .refreshModel ();
				}
				else
				if (selected .size () < 
						AppSettings .applicationConfigBackup .getMaxNumberSelectedNodesAutoExpanded ())
				{
					this .factory .expandAllFromRoot ();
				}
			}			
		}
		else
		{
			// Only nodes of type 24 are allowed in this tree.
			Vector allowedTypes = new Vector ();
			allowedTypes .add (
					Short.valueOf ((short) 24));
			this .factory .buildTree (
					(short) 7,
					allowedTypes,
					candidates,
					selected,
					branch);
			if ( (AppSettings .applicationConfigBackup 
					.defaultAgentId > 0) && 
				 (AppSettings .applicationConfigBackup 
					.defaultAgentAutomaticallySelectedInGUI ) )
			{
				CTraceUtils .trace (
						(short) 3,
						AppSettings .traceLevel,
						true, 
						"[panel crt sess]  ",
						"pre-selecting agent " + 
								AppSettings .applicationConfigBackup .defaultAgentId + "...");
				// When enabling the default agent fails, the tree may be expanded instead; on
				// success nothing else happens, with no filter toggle or refresh.
				if (!ErrorHandler2 .enableAgentNode (
						this .factory,
						"" + AppSettings .applicationConfigBackup .defaultAgentId) )
				{
					if (selected .size () < 
							AppSettings .applicationConfigBackup .getMaxNumberSelectedNodesAutoExpanded ())
					{
						this .factory .expandAllFromRoot ();
					}
				}
			}
			else
			{
				if (!ErrorHandler2 .enableCurrentAgent (this.factory) )
				{
					if (selected .size () < 
							AppSettings .applicationConfigBackup .getMaxNumberSelectedNodesAutoExpanded ())
					{
						this .factory .expandAllFromRoot ();
					}
				}
			}
		}
	}



	public JPanel getPanel ()
	{
		return this .factory .getPanel ();
	}



	@ Override
	public ObjectTreeManager getTreeFactory ()
	{
		return this.factory;
	}



	@ Override
	public void setSelectedColumns (
			Vector columns)
	{
	}
	
	/**
	 * Always reports that the full tree is shown; the matching setter and setSelectedColumns
	 * ignore their arguments.
	 */
	@ Override
	public boolean getShowingOnlySelectedNodes ()
	{
		return false;
	}
	
	@ Override
	public void setShowingOnlySelectedNodes (boolean status)
	{
	}
}
