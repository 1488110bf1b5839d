package acme;

import static org.junit.Assert.*;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.zenrano.xstudio.gui.LoginScreen;

/**
 * users of authType 1 log in by an LDAP bind with their DN against the directory named
 * in xstudio.conf: a real UnboundID in-memory directory on a free local port. The user is registered
 * as LdapUserRegisterPanel.submit registers one (DN as description, LDAP flag 1). Needs the local
 * MariaDB that bin/start-db.sh starts.
 */
public class LdapAuthenticationTest
{
    /**
     * The directory entry for this DN holds the password that the bind checks, and the same DN is
     * stored as the user's description by insertUser, which ties the database user to the entry.
     */
    private static final String USER_DN = "uid=jdoe,ou=people,dc=example,dc=com";

    private static InMemoryDirectoryServer directory;
    private static String baseUrl;
    private static String userId;
    private static boolean firstClientLogin;

    @BeforeClass
    public static void startDirectoryAndServer() throws Exception
    {
        InMemoryDirectoryServerConfig lConfig = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // Port 0 lets the listener choose a free port, which getListenPort reports once listening
        // has started.
        lConfig.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        directory = new InMemoryDirectoryServer(lConfig);
        // Entries are added parent before child because the in-memory server refuses an entry
        // whose parent is not yet in the tree.
        directory.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
        directory.add("dn: ou=people,dc=example,dc=com", "objectClass: top", "objectClass: organizationalUnit", "ou: people");
        directory.add("dn: " + USER_DN, "objectClass: top", "objectClass: person", "objectClass: organizationalPerson",
            "objectClass: inetOrgPerson", "uid: jdoe", "cn: John Doe", "sn: Doe", "mail: jdoe@example.com", "userPassword: ldap-secret");
        // This must come before getListenPort is read below, or the port chosen for 0 is not yet
        // known.
        directory.startListening();

        ApiServletTest.startServer();
        // Read only after startServer, which is what sets it.
        baseUrl = ApiServletTest.baseUrl;
        // the LDAP URL of xstudio.conf, as the settings dialog sets it
        AppSettings.applicationConfigBackup.setLdapConnectionUrl("ldap://127.0.0.1:" + directory.getListenPort());

        // the servlet's init has set up the database services
        // registered as LdapUserRegisterPanel.submit does, in the administrator's folder and group
        int lId = ServiceLocator.getRequirementXmlBuilder().insertUser(ServiceLocator.getReader().getDefaultFolderId("10"), "jdoe",
            new PasswordEncoder("jdoe", "").toString(), "en_US", "jdoe@example.com", "100", "1", "US", "1", USER_DN);
        // Setup stops here if the insert did not yield a positive id, since every later step needs
        // that id.
        assertTrue(lId > 0);
        userId = "" + lId;
        // This assumes user "10" belongs to at least one team, because get(0) throws on an empty
        // list.
        ServiceLocator.getRequirementXmlBuilder().addRole(userId, "1", "" + ServiceLocator.getReader().getUserTeamIds("10").get(0));
        // the client's first login, before any licence check has run in this program
        firstClientLogin = LoginScreen.loginUser("jdoe", "ldap-secret", "en_US", null);
    }

    @AfterClass
    public static void stopDirectoryAndServer() throws Exception
    {
        ApiServletTest.stopServer();
        // The argument true also closes connections still open to the directory.
        directory.shutDown(true);
    }

    /** REST authenticate: the directory accepts the bind with the user's DN and password, a session opens */
    @Test
    public void restLoginBindsWithTheUsersDn()
    {
        XStudioRestClient lClient = new XStudioRestClient(baseUrl, "jdoe", "ldap-secret");
        String lAnswer = lClient.sendPost("?command=authenticate&username=jdoe&password=ldap-secret&userLanguage=en_US", "");
        // String.valueOf turns a null answer into "null", so the test fails on the assertion
        // instead of with a NullPointerException.
        assertTrue(String.valueOf(lAnswer), String.valueOf(lAnswer).contains("success"));
        assertNotNull(lClient.sendGet("?command=getFolderTreeStructure"));
    }

    /** REST authenticate: the directory refuses a wrong password, no session opens */
    @Test
    public void restLoginWithAWrongLdapPasswordIsRefused()
    {
        XStudioRestClient lClient = new XStudioRestClient(baseUrl, "jdoe", "wrong");
        String lAnswer = lClient.sendPost("?command=authenticate&username=jdoe&password=wrong&userLanguage=en_US", "");
        // Both a null answer and one holding "failure" count as a refusal.
        assertTrue(String.valueOf(lAnswer), (lAnswer == null) || lAnswer.contains("failure"));
        // Without an open session the tree request yields null.
        assertNull(lClient.sendGet("?command=getFolderTreeStructure"));
    }

    /**
     * The fat client's login (LoginScreen.loginUser) lets LDAP users in only with the LDAP module
     * licence (ZENRANO_SSO); the Community Edition has none, so it refuses before any bind.
     */
    @Test
    public void clientLoginOfAnLdapUserNeedsTheSsoLicence()
    {
        // These two preconditions make sure the refusal below comes from the missing module and
        // not from some other cause.
        assertNull(SessionAuthHelper.checkLicense());
        assertNull(AppSettings.pluginVersions.get("ZENRANO_SSO"));
        assertFalse(LoginScreen.loginUser("jdoe", "ldap-secret", "en_US", null));
    }

    /**
     * The LDAP gate holds at the client's first login too: before checkLicenses has run, the
     * program knows no module, so the LDAP user is refused as after it.
     */
    @Test
    public void firstClientLoginOfAnLdapUserIsRefusedWithoutTheModule()
    {
        assertFalse(firstClientLogin);
    }
}
