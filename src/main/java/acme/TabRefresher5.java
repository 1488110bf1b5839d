package acme;

/** Puts the refreshed design panel back into its tab */
class TabRefresher5 implements Runnable
{final CategoryPanel owner;

 TabRefresher5(CategoryPanel panel)
 {owner = panel;
 }

 @Override
 public void run()
 {int i = 3;
  if (!owner.coverageEnabled)
    i--;
  owner.tabs.setComponentAt(i, owner.designPanel.getPanel());
  owner.tabs.revalidate();
 }

}
