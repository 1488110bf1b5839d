/*
 * Swaps the component in tab 1 of a DependenciesPanel for its toTree content panel, then
 * revalidates the tabs. As a Runnable, the swap can be queued to run later.
 */
package acme;

    class RefreshTabRunnable implements Runnable
    {
        final DependenciesPanel dependenciesPanel;
        
        RefreshTabRunnable(DependenciesPanel dependenciesPanel)
        {
            this.dependenciesPanel = dependenciesPanel;
        }

        @Override
        public void run()
        {
            dependenciesPanel.tabs.setComponentAt(1, dependenciesPanel.toTree.getContentPanel());
            dependenciesPanel.tabs.revalidate();
        }
    }
