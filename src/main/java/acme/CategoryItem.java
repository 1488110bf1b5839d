package acme;

/**
 * A category of a session: its id, its name and the file name of the launcher jar that runs it
 * (looked up under launchers/, its configuration template is the .xml of the same base name).
 */
public class CategoryItem
{
   private final int id;
   private final String name;
   private final String launcherJar;


   public CategoryItem(int id,
      String name,
      String launcherJar)
   {
      this.id = id;
      this.name = name;
      this.launcherJar = launcherJar;
   }


   public int getId()
   {
      return id;
   }

   public String getName()
   {
      return name;
   }

   public String getLauncherJar()
   {
      return launcherJar;
   }

   /** the name shown for the category (a configuration tab's title) */
   public String getDisplayName()
   {
      return name;
   }

   /** the launcher jar the category's configurations are filed under */
   public String getCategoryName()
   {
      // Returns the jar file name, not the category name.
      return launcherJar;
   }

   /**
    * Same as getLauncherJar: the jar file name, e.g. "qftest.jar"
    */
   public String getLauncherFileName()
   {
      return launcherJar;
   }

   /**
    * The jar file name without its extension, e.g. "qftest"
    */
   public String getLauncherBaseName()
   {
      // Cuts at the last dot only: "my.tool.jar" gives "my.tool", a name without a dot is returned
      // whole and ".jar" gives an empty string. A null launcherJar throws here.
      int iDot = launcherJar.lastIndexOf('.');
      return (iDot < 0) ? launcherJar : launcherJar.substring(0, iDot);
   }
}
