/*
 * Refreshes the session results view and then restores a selection in it: tab 1 of the owner's
 * root tabs is replaced by a fresh results panel and selected, then the agent, instance, node and
 * child node given at construction are selected in that order. AppSettings.isReady is false while
 * the panel is swapped and while the child is selected.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

class TemperSelectTask implements Runnable {
   /**
    * Ids of 0 or less, and a null nodeKey, skip that selection step.
    */
   final int agentId;
   final int instanceId;
   final String nodeKey;
   final String childKey;
   final SessionResultsPanel owner;

   TemperSelectTask(SessionResultsPanel owner,int agentId,int instanceId,String nodeKey,String childKey) {
      this.owner = owner;
      this.agentId = agentId;
      this.instanceId = instanceId;
      this.nodeKey = nodeKey;
      this.childKey = childKey;
   }//TemperSelectTask(...)

   public void run() {
      int execIndex = 1; // tab index receiving the main panel
      AppSettings.isReady = false;
      owner.rootTabs.setComponentAt(execIndex,owner.createResultsPanel());
      owner.rootTabs.setSelectedIndex(execIndex);
      owner.mainTabs.setSelectedIndex(0);
      AppSettings.isReady = true;
      owner.rootTabs.revalidate();

      // Selections run after the swap so they apply once the new panel is in place.
      if (agentId > 0) {
         CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[temper edit   ]  ","******* SELECT AGENT "+agentId);
         owner.treeView.selectAgent(agentId);
      }//fi
      if (instanceId > 0) {
         CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[temper edit   ]  ","******* SELECT INSTANCE "+instanceId);
         owner.treeView.selectInstance(instanceId);
      }//fi
      if (nodeKey != null) {
         owner.selectedNode = (FilterableTreeNode)owner.treeView.getResultsTree().getNodeIndex().get(nodeKey);
         if (owner.selectedNode != null) {
            owner.treeView.getResultsTree().selectNode(owner.selectedNode,false);
            // Any exception while looking up or selecting the child is swallowed; the node
            // selection above stays in effect.
            try {
               owner.selectedChildNode = (FilterableTreeNode)owner.treeView.getResultsTree().getDetailPanel().
                getTreeFactory().getNodeIndex().get(childKey);
               if (owner.selectedChildNode != null) {
                  AppSettings.isReady = false;
                  owner.treeView.getResultsTree().getDetailPanel().
                   getTreeFactory().selectNode(owner.selectedChildNode,false);
                  AppSettings.isReady = true;
               }//fi
            } catch (Exception x) {}
         }//fi
      }//fi
   }//run()

}//class TemperSelectTask
