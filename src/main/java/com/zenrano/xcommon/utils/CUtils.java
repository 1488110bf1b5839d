package com.zenrano.xcommon.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;

/**
 * Helpers shared by all the programs: message boxes, browser, system properties, colours,
 * sorting and comparing of Vectors and maps, test results.
 */
public class CUtils
{
    /**
     * The padded tag keeps the messages aligned with the other programs' traces.
     */
    private static final String TRACE_HEADER = "[utils         ]  ";

    // test results, as TestNode.resultToString gives them
    private static final short RESULT_NO_RESULT      = -1;
    /**
     * Codes 5 and 7 are not defined here. resultToString turns any code it does not list into
     * "no_result".
     */
    private static final short RESULT_NOT_EXECUTED   = 0;
    private static final short RESULT_SUCCESS        = 1;
    private static final short RESULT_FAILURE        = 2;
    private static final short RESULT_INDEFINITE     = 3;
    private static final short RESULT_NOT_EXECUTABLE = 4;
    private static final short RESULT_UNKNOWN        = 6;
    private static final short RESULT_INFORMATION    = 8;

    // results from the worst to the best (merging of sessions)
    private static final short[] RESULTS_WORST_TO_BEST = {
        RESULT_FAILURE, RESULT_INDEFINITE, RESULT_UNKNOWN, RESULT_NOT_EXECUTABLE,
        RESULT_NOT_EXECUTED, RESULT_NO_RESULT, RESULT_INFORMATION, RESULT_SUCCESS };

    // ---------------------------------------------------------------------------------------------
    // messages

    private static String messageHtml(String pContent, String pResolution)
    {
        StringBuilder lHtml = new StringBuilder("<html>");
        lHtml.append(pContent == null ? "" : pContent);
        // The resolution goes after a blank line, and only when it is not empty.
        if (pResolution != null && pResolution.length() > 0) {
            lHtml.append("<br><br>").append(pResolution);
        }
        lHtml.append("</html>");
        return lHtml.toString();
    }

    /**
     * Shows an error (or warning...) message box: title, what happened, what to do.
     *
     * @param pMessageType JOptionPane message type (ERROR_MESSAGE, WARNING_MESSAGE...)
     */
    public static void showErrorMessage(Component pParent, String pTitle, String pContent, String pResolution, int pMessageType)
    {
        // A dialog cannot be shown without a display, so the message goes to the traces instead.
        // Level 1 with current level 1 is always printed.
        if (GraphicsEnvironment.isHeadless()) {
            CTraceUtils.trace((short) 1, (short) 1, true, TRACE_HEADER, pTitle + ": " + pContent + (pResolution == null ? "" : " - " + pResolution));
            return;
        }
        JOptionPane.showMessageDialog(pParent, messageHtml(pContent, pResolution), pTitle, pMessageType);
    }

    /** Shows a message box with a title and a content only. */
    public static void showErrorMessage(Component pParent, String pTitle, String pContent, int pMessageType)
    {
        showErrorMessage(pParent, pTitle, pContent, null, pMessageType);
    }

    /**
     * Asks a question, the answers being pOptions (e.g. {yes, no}).
     *
     * @param pQuestion    text shown under the content (may be null)
     * @param pMessageType JOptionPane message type (QUESTION_MESSAGE...)
     * @return the index of the answer in pOptions (JOptionPane.CLOSED_OPTION if the box is closed)
     */
    public static int showQuestionNoYesMessage(Component pParent, String pTitle, String pContent, Object pQuestion, int pMessageType, Object[] pOptions)
    {
        if (GraphicsEnvironment.isHeadless()) {
            // Headless callers get CLOSED_OPTION and must treat it as "no answer".
            CTraceUtils.trace((short) 1, (short) 1, true, TRACE_HEADER, pTitle + ": " + pContent + " (no display to answer)");
            return JOptionPane.CLOSED_OPTION;
        }
        // The first option is preselected. Without options there is no initial value.
        return JOptionPane.showOptionDialog(pParent, messageHtml(pContent, pQuestion == null ? null : String.valueOf(pQuestion)), pTitle,
                JOptionPane.DEFAULT_OPTION, pMessageType, null, pOptions, pOptions == null || pOptions.length == 0 ? null : pOptions[0]);
    }

    /**
     * Shows an error message of the database layer, with the given buttons.
     *
     * @return the index of the button pressed (JOptionPane.CLOSED_OPTION if the box is closed)
     */
    public static int showSqlErrorMessage(String pTitle, String pContent, String pResolution, String[] pOptions)
    {
        if (GraphicsEnvironment.isHeadless()) {
            CTraceUtils.trace((short) 1, (short) 1, true, TRACE_HEADER, pTitle + ": " + pContent + (pResolution == null ? "" : " - " + pResolution));
            return JOptionPane.CLOSED_OPTION;
        }
        return JOptionPane.showOptionDialog(null, messageHtml(pContent, pResolution), pTitle,
                JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, pOptions, pOptions == null || pOptions.length == 0 ? null : pOptions[0]);
    }

    // ---------------------------------------------------------------------------------------------
    // system

    /** Waits pMillis milliseconds. */
    public static void sleep(long pMillis)
    {
        try {
            Thread.sleep(pMillis);
        }
        catch (InterruptedException e) {
            // The interrupt flag is set again so callers can still see it. The sleep then ends
            // early.
            Thread.currentThread().interrupt();
        }
    }

    /** The working directory of the program (where its .conf files are). */
    public static String getCurrentLocation()
    {
        return System.getProperty("user.dir");
    }

    /**
     * Makes sure the .conf file pConfFileName is in the working directory: if it is missing and the
     * program ships a default one (class path resource "/" + pConfFileName), the default is copied there.
     */
    public static void updateConf(String pConfFileName)
    {
        File lConfFile = new File(getCurrentLocation(), pConfFileName);
        // An existing file is never overwritten.
        if (lConfFile.exists()) {
            CTraceUtils.trace((short) 3, (short) 3, true, TRACE_HEADER, "configuration file " + lConfFile + " found");
            return;
        }
        // The leading "/" makes the lookup start at the class path root instead of this class's
        // package.
        try (InputStream lDefault = CUtils.class.getResourceAsStream("/" + pConfFileName)) {
            if (lDefault == null) {
                CTraceUtils.trace((short) 1, (short) 1, true, TRACE_HEADER, "configuration file " + lConfFile + " missing, and no default one");
                return;
            }
            // Files.copy throws if the file appeared in the meantime. That is caught below and
            // traced.
            Files.copy(lDefault, lConfFile.toPath());
            CTraceUtils.trace((short) 3, (short) 3, true, TRACE_HEADER, "configuration file " + lConfFile + " created from the default one");
        }
        catch (Exception e) {
            CTraceUtils.trace((short) 1, (short) 1, true, TRACE_HEADER, "couldn't create " + lConfFile + ": " + e);
        }
    }

    /** Sets the system properties given on the command line as "-Dname=value -Dname2=value2" ("-D" optional). */
    public static void setJavaVMProperties(String pOptions)
    {
        if (pOptions == null) {
            return;
        }
        // Options are split on whitespace, so a value cannot contain spaces. "-Da=1 b -Dc=" sets a
        // to "1", b to "" and c to "". An empty or blank string sets nothing.
        for (String lOption : pOptions.trim().split("\\s+")) {
            String lProperty = lOption.startsWith("-D") ? lOption.substring(2) : lOption;
            int lEquals = lProperty.indexOf('=');
            // The name must have at least one character before the '='.
            if (lEquals > 0) {
                System.setProperty(lProperty.substring(0, lEquals), lProperty.substring(lEquals + 1));
            }
            else if (lProperty.length() > 0) {
                System.setProperty(lProperty, "");
            }
        }
    }

    /** The Main-Class of the manifest of a jar (launcher), null if none. */
    public static String getMainClassName(URL pJarUrl)
    {
        // JarInputStream sees the manifest only when the jar stores it among its first entries.
        // Otherwise getManifest gives null.
        try (JarInputStream lJar = new JarInputStream(pJarUrl.openStream())) {
            Manifest lManifest = lJar.getManifest();
            return lManifest == null ? null : lManifest.getMainAttributes().getValue("Main-Class");
        }
        catch (Exception e) {
            CTraceUtils.trace((short) 1, (short) 1, true, TRACE_HEADER, "couldn't read the manifest of " + pJarUrl + ": " + e);
            return null;
        }
    }

    /**
     * The program pName as it can be run: its full path if it is found in the PATH ("pName.exe" on
     * Windows), else its name alone.
     */
    public static String getExecutableName(String pName)
    {
        boolean lWindows = System.getProperty("os.name", "").startsWith("Windows");
        // The suffix check ignores case: on Windows "java" becomes "java.exe", while "Java.EXE" is
        // kept as it is.
        String lName = (lWindows && !pName.toLowerCase().endsWith(".exe")) ? pName + ".exe" : pName;
        String lPath = System.getenv("PATH");
        if (lPath != null) {
            // The first PATH directory holding a runnable file wins, as in a shell.
            for (String lDir : lPath.split(File.pathSeparator)) {
                File lFile = new File(lDir, lName);
                if (lFile.isFile() && lFile.canExecute()) {
                    return lFile.getAbsolutePath();
                }
            }
        }
        // When nothing is found the bare name is returned, leaving the lookup to the system when
        // the program is run.
        return lName;
    }

    /** Opens an address in the default browser. */
    public static void openBrowser(String pUrl)
    {
        try {
            // The URL is trimmed first. A malformed address or a null pUrl is caught and traced,
            // not thrown.
            openBrowser(new URI(pUrl.trim()));
        }
        catch (Exception e) {
            CTraceUtils.trace((short) 1, (short) 1, true, TRACE_HEADER, "couldn't open the browser on " + pUrl + ": " + e);
        }
    }

    /** Opens an address in the default browser. */
    public static void openBrowser(URI pUri)
    {
        try {
            // Desktop throws on a headless system or an unsupported action, so both are checked
            // first and traced.
            if (GraphicsEnvironment.isHeadless() || !Desktop.isDesktopSupported()
                    || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                CTraceUtils.trace((short) 1, (short) 1, true, TRACE_HEADER, "no browser to open " + pUri);
                return;
            }
            Desktop.getDesktop().browse(pUri);
        }
        catch (Exception e) {
            CTraceUtils.trace((short) 1, (short) 1, true, TRACE_HEADER, "couldn't open the browser on " + pUri + ": " + e);
        }
    }

    /** Opens a file with the program the system associates with it. */
    public static void openFile(File pFile)
    {
        try {
            if (GraphicsEnvironment.isHeadless() || !Desktop.isDesktopSupported()
                    || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                CTraceUtils.trace((short) 1, (short) 1, true, TRACE_HEADER, "no program to open " + pFile);
                return;
            }
            Desktop.getDesktop().open(pFile);
        }
        catch (Exception e) {
            CTraceUtils.trace((short) 1, (short) 1, true, TRACE_HEADER, "couldn't open " + pFile + ": " + e);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // listeners

    // a listener of the program (not one the look and feel or Swing installed itself)
    private static boolean isApplicationListener(EventListener pListener)
    {
        String lClassName = pListener.getClass().getName();
        // Only the class's package tells the two kinds apart, so a listener the program builds
        // from a class in one of these packages is kept as well.
        return !(lClassName.startsWith("javax.swing.") || lClassName.startsWith("java.awt.")
                || lClassName.startsWith("sun.") || lClassName.startsWith("com.sun.") || lClassName.startsWith("apple."));
    }

    /**
     * Removes the listeners the program added to a component (tab changes, buttons, mouse, keys...),
     * so a panel being rebuilt no longer reacts to them; the look and feel's own listeners stay.
     */
    public static void removeAllListeners(Component pComponent)
    {
        if (pComponent == null) {
            return;
        }
        // The getters return arrays, so removing a listener while looping over one does not
        // disturb the loop.
        for (MouseListener l : pComponent.getMouseListeners()) {
            if (isApplicationListener(l)) {
                pComponent.removeMouseListener(l);
            }
        }
        for (MouseMotionListener l : pComponent.getMouseMotionListeners()) {
            if (isApplicationListener(l)) {
                pComponent.removeMouseMotionListener(l);
            }
        }
        for (KeyListener l : pComponent.getKeyListeners()) {
            if (isApplicationListener(l)) {
                pComponent.removeKeyListener(l);
            }
        }
        for (FocusListener l : pComponent.getFocusListeners()) {
            if (isApplicationListener(l)) {
                pComponent.removeFocusListener(l);
            }
        }
        for (ComponentListener l : pComponent.getComponentListeners()) {
            if (isApplicationListener(l)) {
                pComponent.removeComponentListener(l);
            }
        }
        if (pComponent instanceof JTabbedPane) {
            JTabbedPane lTabs = (JTabbedPane) pComponent;
            for (ChangeListener l : lTabs.getChangeListeners()) {
                if (isApplicationListener(l)) {
                    lTabs.removeChangeListener(l);
                }
            }
        }
        if (pComponent instanceof AbstractButton) {
            AbstractButton lButton = (AbstractButton) pComponent;
            for (ActionListener l : lButton.getActionListeners()) {
                if (isApplicationListener(l)) {
                    lButton.removeActionListener(l);
                }
            }
            for (ItemListener l : lButton.getItemListeners()) {
                if (isApplicationListener(l)) {
                    lButton.removeItemListener(l);
                }
            }
            for (ChangeListener l : lButton.getChangeListeners()) {
                if (isApplicationListener(l)) {
                    lButton.removeChangeListener(l);
                }
            }
        }
        if (pComponent instanceof JComboBox) {
            JComboBox lCombo = (JComboBox) pComponent;
            for (ActionListener l : lCombo.getActionListeners()) {
                if (isApplicationListener(l)) {
                    lCombo.removeActionListener(l);
                }
            }
            for (ItemListener l : lCombo.getItemListeners()) {
                if (isApplicationListener(l)) {
                    lCombo.removeItemListener(l);
                }
            }
        }
    }

    /** removeAllListeners on a container and everything in it. */
    public static void removeRecursivelyAllListeners(Container pContainer)
    {
        if (pContainer == null) {
            return;
        }
        removeAllListeners(pContainer);
        // Nearly every Swing child is itself a Container and is walked recursively. The parent is
        // handled before its children.
        for (Component lChild : pContainer.getComponents()) {
            if (lChild instanceof Container) {
                removeRecursivelyAllListeners((Container) lChild);
            }
            else {
                removeAllListeners(lChild);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // colours

    /** "rrggbb" of a colour, for HTML ("#" is put in front by the callers). */
    public static String getColorHexHtmlRepresentation(Color pColor)
    {
        // Two lowercase hex digits per channel, alpha ignored: Color(255, 8, 0) gives "ff0800".
        return String.format("%02x%02x%02x", pColor.getRed(), pColor.getGreen(), pColor.getBlue());
    }

    private static Color interpolate(Color pFrom, Color pTo, double pRatio)
    {
        // The ratio is clamped to 0..1, so a ratio of 1.5 gives pTo.
        double lRatio = Math.max(0.0, Math.min(1.0, pRatio));
        // Alpha is not carried over, so the result is always opaque.
        return new Color(
                (int) Math.round(pFrom.getRed()   + (pTo.getRed()   - pFrom.getRed())   * lRatio),
                (int) Math.round(pFrom.getGreen() + (pTo.getGreen() - pFrom.getGreen()) * lRatio),
                (int) Math.round(pFrom.getBlue()  + (pTo.getBlue()  - pFrom.getBlue())  * lRatio));
    }

    /**
     * Colour of a value on a two-part scale: from pColorLow (value pLow) to pColorMiddle (value
     * pMiddle), then from pColorAboveMiddle to pColorHigh (value pHigh and above).
     */
    public static Color computeColor(Color pColorLow, Color pColorMiddle, Color pColorAboveMiddle, Color pColorHigh,
                                     int pLow, int pMiddle, int pHigh, Short pValue)
    {
        // A null value is taken as pLow, so it gets pColorLow.
        int lValue = pValue == null ? pLow : pValue.intValue();
        // A value equal to pMiddle belongs to the lower part and gets pColorMiddle.
        // pColorAboveMiddle starts just above it. With low 0, middle 50 and high 100, a value of
        // 25 is halfway from low to middle, and 75 is halfway from above-middle to high.
        if (lValue <= pMiddle) {
            // Equal bounds give the end colour instead of dividing by zero. Values below pLow are
            // clamped to pColorLow by interpolate.
            return interpolate(pColorLow, pColorMiddle, pMiddle == pLow ? 1.0 : (double) (lValue - pLow) / (pMiddle - pLow));
        }
        return interpolate(pColorAboveMiddle, pColorHigh, pHigh == pMiddle ? 1.0 : (double) (lValue - pMiddle) / (pHigh - pMiddle));
    }

    /** Mix of two colours: pRatio of the first, the rest of the second. */
    public static Color computeMiddleOfTwoColor(Color pColor1, Color pColor2, double pRatio)
    {
        // The arguments are swapped so that pRatio is the share of the first colour: 0.25 gives
        // 25% of pColor1 and 75% of pColor2.
        return interpolate(pColor2, pColor1, pRatio);
    }

    // ---------------------------------------------------------------------------------------------
    // numbers

    public static boolean isAnInteger(String pText)
    {
        if (pText == null) {
            return false;
        }
        try {
            // Surrounding spaces are trimmed, and "+5" is accepted. "5.0" and values outside the
            // int range are rejected.
            Integer.parseInt(pText.trim());
            return true;
        }
        catch (NumberFormatException e) {
            return false;
        }
    }

    public static double roundTo2Decimals(double pValue)
    {
        // 1.236 gives 1.24.
        return Math.round(pValue * 100.0) / 100.0;
    }

    // ---------------------------------------------------------------------------------------------
    // arrays, Vectors and maps

    /** A copy of pArray with pNbAdded more (empty) slots at its end. */
    public static <T> T[] resizeArray(T[] pArray, int pNbAdded)
    {
        // The new slots are null. A negative pNbAdded truncates the copy, and one below -length
        // throws NegativeArraySizeException.
        return Arrays.copyOf(pArray, pArray.length + pNbAdded);
    }

    /** A copy of pArray with pNbAdded more (0) slots at its end. */
    public static int[] resizeArray(int[] pArray, int pNbAdded)
    {
        return Arrays.copyOf(pArray, pArray.length + pNbAdded);
    }

    /** Number of entries of a table whose values may be lists: a list counts its size, any other value 1. */
    public static int countNumberOfEntries(Hashtable pTable)
    {
        int lNb = 0;
        for (Object lValue : pTable.values()) {
            // Any Collection counts its size, not only lists.
            lNb += (lValue instanceof java.util.Collection) ? ((java.util.Collection) lValue).size() : 1;
        }
        return lNb;
    }

    /** Position of a key in the iteration order of the table's keys, -1 if absent. */
    public static int getHashtableKeyIndex(Hashtable pTable, int pKey)
    {
        // A Hashtable's key order is not the insertion order and can change when the table grows.
        // The index holds only for the table as it is now.
        return keyIndex(pTable, Integer.valueOf(pKey));
    }

    /** Position of a key in the insertion order of the map, -1 if absent. */
    public static int getLinkedHashMapKeyIndex(LinkedHashMap pMap, int pKey)
    {
        return keyIndex(pMap, Integer.valueOf(pKey));
    }

    private static int keyIndex(Map pMap, Object pKey)
    {
        int i = 0;
        for (Object lKey : pMap.keySet()) {
            if (lKey.equals(pKey)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    // Strings without regard to case, other Comparables naturally, the rest by their text
    @SuppressWarnings("unchecked")
    private static final Comparator<Object> NATURAL_ORDER = new Comparator<Object>()
    {
        @Override
        public int compare(Object o1, Object o2)
        {
            if (o1 == o2) {
                return 0;
            }
            // Nulls sort first.
            if (o1 == null) {
                return -1;
            }
            if (o2 == null) {
                return 1;
            }
            // Ties between Strings that differ only by case are broken case-sensitively, so "A"
            // and "a" never compare equal and their order does not depend on the input order.
            if (o1 instanceof String && o2 instanceof String) {
                int lResult = ((String) o1).compareToIgnoreCase((String) o2);
                return lResult != 0 ? lResult : ((String) o1).compareTo((String) o2);
            }
            // Comparable is used only when o2 is an instance of o1's class. An Integer and a Long
            // fall back to their text, so 10 sorts before 9 ("10" < "9").
            if (o1 instanceof Comparable && o1.getClass().isInstance(o2)) {
                return ((Comparable) o1).compareTo(o2);
            }
            return String.valueOf(o1).compareToIgnoreCase(String.valueOf(o2));
        }
    };

    /** The map's entries ordered by value (a LinkedHashMap). */
    public static <K, V> Map<K, V> sortMapByValue(Map<K, V> pMap)
    {
        List<Map.Entry<K, V>> lEntries = new ArrayList<>(pMap.entrySet());
        // List.sort is stable: equal values keep the order in which the map iterated them.
        lEntries.sort((e1, e2) -> NATURAL_ORDER.compare(e1.getValue(), e2.getValue()));
        // A new LinkedHashMap keeps the sorted order. The input map is left unchanged.
        Map<K, V> lSorted = new LinkedHashMap<>();
        for (Map.Entry<K, V> lEntry : lEntries) {
            lSorted.put(lEntry.getKey(), lEntry.getValue());
        }
        return lSorted;
    }

    /** The map's entries ordered by key (a LinkedHashMap). */
    public static <K, V> Map<K, V> sortMapByKey(Map<K, V> pMap)
    {
        List<Map.Entry<K, V>> lEntries = new ArrayList<>(pMap.entrySet());
        lEntries.sort((e1, e2) -> NATURAL_ORDER.compare(e1.getKey(), e2.getKey()));
        Map<K, V> lSorted = new LinkedHashMap<>();
        for (Map.Entry<K, V> lEntry : lEntries) {
            lSorted.put(lEntry.getKey(), lEntry.getValue());
        }
        return lSorted;
    }

    /** The elements of an enumeration, sorted. */
    public static Enumeration sortEnumeration(Enumeration pEnumeration)
    {
        // The enumeration is used up. Its elements are copied into a new Vector, which is sorted.
        Vector lElements = new Vector(Collections.list(pEnumeration));
        lElements.sort(NATURAL_ORDER);
        return lElements.elements();
    }

    /** Sorts a Vector of Strings (case ignored), and returns it. */
    public static Vector sortStringVector(Vector pVector)
    {
        // Sorted in place; the same Vector is returned.
        pVector.sort(NATURAL_ORDER);
        return pVector;
    }

    /** Sorts a Vector of numbers, and returns it. */
    public static Vector sortIntegerVector(Vector pVector)
    {
        // Elements must be Numbers or numeric texts, as toLong reads them.
        pVector.sort((o1, o2) -> Long.compare(toLong(o1), toLong(o2)));
        return pVector;
    }

    /** A copy of the Vector without its repeated elements (first ones kept, order kept). */
    public static Vector removeDuplicates(Vector pVector)
    {
        Vector lResult = new Vector();
        for (Object lElement : pVector) {
            // contains uses equals on the growing result, so the cost grows with the square of the
            // size.
            if (!lResult.contains(lElement)) {
                lResult.add(lElement);
            }
        }
        return lResult;
    }

    /** Same as removeDuplicates. */
    public static Vector removeVectorDuplicates(Vector pVector)
    {
        return removeDuplicates(pVector);
    }

    /** The elements of pVector1 that are also in pVector2 (a null Vector is an empty one). */
    public static Vector vectorIntersection(Vector pVector1, Vector pVector2)
    {
        Vector lResult = new Vector();
        if ((pVector1 == null) || (pVector2 == null)) {
            return lResult;
        }
        for (Object lElement : pVector1) {
            if (pVector2.contains(lElement)) {
                lResult.add(lElement);
            }
        }
        return lResult;
    }

    /** The elements of pVector1 that are not in pVector2 (a null Vector is an empty one). */
    public static Vector vectorMinus(Vector pVector1, Vector pVector2)
    {
        Vector lResult = new Vector();
        if (pVector1 == null) {
            return lResult;
        }
        for (Object lElement : pVector1) {
            // With a null pVector2 the result is a full copy of pVector1.
            if ((pVector2 == null) || !pVector2.contains(lElement)) {
                lResult.add(lElement);
            }
        }
        return lResult;
    }

    /** Adds to pVector the elements of pAdded it does not hold yet; returns pVector. */
    public static Vector vectorMergeUnique(Vector pVector, Vector pAdded)
    {
        // pVector is modified in place. Each element of pAdded is checked against what has been
        // added so far, so repeats inside pAdded go in once. Repeats already in pVector stay.
        if (pAdded != null) {
            for (Object lElement : pAdded) {
                if (!pVector.contains(lElement)) {
                    pVector.add(lElement);
                }
            }
        }
        return pVector;
    }

    // ---------------------------------------------------------------------------------------------
    // filters on multi-valued fields: a Vector of values matches when one of its values does
    // ("differs" matches when none is equal); the texts are compared without regard to case

    private static long toLong(Object pValue)
    {
        // Doubles are truncated (2.9 gives 2). Non-numeric text, including a null element read as
        // "null", throws NumberFormatException.
        if (pValue instanceof Number) {
            return ((Number) pValue).longValue();
        }
        return Long.parseLong(String.valueOf(pValue).trim());
    }

    /**
     * An empty Vector matches none of the "one of its values" tests. The "differs" tests therefore
     * return true on it.
     */
    public static boolean integerVectorLessThanInteger(Vector pValues, int pValue)
    {
        for (Object lElement : pValues) {
            // The int is widened to long before comparing, so large values cannot overflow.
            if (toLong(lElement) < pValue) {
                return true;
            }
        }
        return false;
    }

    public static boolean integerVectorMoreThanInteger(Vector pValues, int pValue)
    {
        for (Object lElement : pValues) {
            if (toLong(lElement) > pValue) {
                return true;
            }
        }
        return false;
    }

    public static boolean integerVectorEqualsInteger(Vector pValues, int pValue)
    {
        for (Object lElement : pValues) {
            if (toLong(lElement) == pValue) {
                return true;
            }
        }
        return false;
    }

    public static boolean integerVectorDiffersInteger(Vector pValues, int pValue)
    {
        return !integerVectorEqualsInteger(pValues, pValue);
    }

    public static boolean stringVectorEqualsString(Vector pValues, String pValue)
    {
        for (Object lElement : pValues) {
            // Null elements never match. A null pValue matches nothing, so
            // stringVectorDiffersString then returns true.
            if (lElement != null && lElement.toString().equalsIgnoreCase(pValue)) {
                return true;
            }
        }
        return false;
    }

    public static boolean stringVectorDiffersString(Vector pValues, String pValue)
    {
        return !stringVectorEqualsString(pValues, pValue);
    }

    public static boolean stringVectorStartsWithString(Vector pValues, String pValue)
    {
        for (Object lElement : pValues) {
            // A null pValue matches nothing.
            if (lElement != null && pValue != null && lElement.toString().toLowerCase().startsWith(pValue.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static boolean stringVectorEndsWithString(Vector pValues, String pValue)
    {
        for (Object lElement : pValues) {
            if (lElement != null && pValue != null && lElement.toString().toLowerCase().endsWith(pValue.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static boolean stringVectorContainsString(Vector pValues, String pValue)
    {
        for (Object lElement : pValues) {
            if (lElement != null && pValue != null && lElement.toString().toLowerCase().contains(pValue.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------------
    // test results

    /** Name of a test result, as stored in the traces and files ("success", "failure"...). */
    public static String resultToString(short pResult)
    {
        // Any code not listed, -1 included, gives "no_result".
        switch (pResult) {
            case RESULT_SUCCESS:        return "success";
            case RESULT_FAILURE:        return "failure";
            case RESULT_UNKNOWN:        return "unknown";
            case RESULT_INDEFINITE:     return "indefinite";
            case RESULT_NOT_EXECUTED:   return "not_executed";
            case RESULT_NOT_EXECUTABLE: return "not_executable";
            case RESULT_INFORMATION:    return "information";
            default:                    return "no_result";
        }
    }

    /** Name of a test result for people ("Success", "Not executed"...). */
    public static String resultToUserString(short pResult)
    {
        String lName = resultToString(pResult).replace('_', ' ');
        // Only the first letter is uppercased: "not_executed" becomes "Not executed".
        return Character.toUpperCase(lName.charAt(0)) + lName.substring(1);
    }

    /**
     * The rank is the position in RESULTS_WORST_TO_BEST, higher being better: failure 0,
     * indefinite 1, unknown 2, not executable 3, not executed 4, no result 5, information 6,
     * success 7.
     */
    private static int resultRank(short pResult)
    {
        for (int i = 0; i < RESULTS_WORST_TO_BEST.length; i++) {
            if (RESULTS_WORST_TO_BEST[i] == pResult) {
                return i;
            }
        }
        // unknown codes rank below everything
        return -1;
    }

    /**
     * Merging of sessions, "best" mode: true if the new result replaces the previous one (it is
     * better, or as good and more recent).
     */
    public static boolean isTestcaseStatusBetter(short pPreviousStatus, short pNewStatus, long pPreviousTimestamp, long pNewTimestamp)
    {
        int lPrevious = resultRank(pPreviousStatus);
        int lNew = resultRank(pNewStatus);
        // A previous failure (rank 0) is replaced by a new indefinite (rank 1). Equal ranks with
        // equal timestamps keep the previous result.
        return lNew > lPrevious || (lNew == lPrevious && pNewTimestamp > pPreviousTimestamp);
    }

    /**
     * Merging of sessions, "worst" mode: true if the new result replaces the previous one (it is
     * worse, or as bad and more recent).
     */
    public static boolean isTestcaseStatusWorst(short pPreviousStatus, short pNewStatus, long pPreviousTimestamp, long pNewTimestamp)
    {
        int lPrevious = resultRank(pPreviousStatus);
        int lNew = resultRank(pNewStatus);
        // A code missing from RESULTS_WORST_TO_BEST ranks -1, so in this mode it replaces any
        // listed result. With equal ranks and equal timestamps the previous result is kept.
        return lNew < lPrevious || (lNew == lPrevious && pNewTimestamp > pPreviousTimestamp);
    }

    // ---------------------------------------------------------------------------------------------
    // exports and connectors

    /** The digest="..." attribute of an exported item (from the digests by item id), "" if it has none. */
    public static String getDigest(Map pDigests, int pId)
    {
        if (pDigests == null) {
            return "";
        }
        Object lDigest = pDigests.get(Integer.valueOf(pId));
        if (lDigest == null) {
            return "";
        }
        // The value is escaped for an XML attribute. The result has no space around it, so callers
        // must add the separator.
        return "digest=\"" + CTextUtils.escapeAttributeString(String.valueOf(lDigest)) + "\"";
    }

    /** An external id read from the database ("" when there is none). */
    public static String externalIdToString(String pExternalId)
    {
        return pExternalId == null ? "" : pExternalId.trim();
    }

    /**
     * True for the folders that stand for a connector (third-party tool) in the trees: their id is
     * the connector index minus 1000 (-1000 for the first connector).
     */
    public static boolean isAConnectorVirtualFolder(int pFolderId)
    {
        // The range -1000 to -1 covers 1000 connectors: -1000 is the first and -999 the second.
        // Ids 0 and above are real folders.
        return pFolderId >= -1000 && pFolderId < 0;
    }
}
