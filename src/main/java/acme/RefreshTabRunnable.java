package acme;

    class RefreshTabRunnable implements Runnable
    {
        final DependenciesPanel p;
        
        RefreshTabRunnable(DependenciesPanel p)
        {
            this.p = p;
        }

        @Override
        public void run()
        {
            // Replaces the second tab's content, index 1; the pane must already have at least two
            // tabs.
            p.tabs.setComponentAt(1, p.toTree.getContentPanel());
            // Revalidation is needed after swapping a component or the pane keeps the old layout.
            p.tabs.revalidate();
        }
    }
