package com.zenrano.xstudio.gui;

import acme.AppSettings;
import acme.AssetElement;
import acme.CampaignOps;
import acme.ElementConstants;
import acme.FilterableTreeNode;
import acme.ImportCallback;
import acme.IndexTables;
import acme.ModelHolder;
import acme.NodeInfo2;
import acme.NumericValues;
import acme.PriorityLevels;
import acme.SizeConstants;
import acme.ObjectTreeManager;
import acme.TreeNodeMenuItem;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.image.CImageUtils;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/*
 * Icon cache and the code that picks and sets icons for tree nodes, menu items and labels.
 */
public class ElementIconLoader implements CampaignOps, ElementConstants, IndexTables, SizeConstants, NumericValues, PriorityLevels, ImportCallback, IConstants, IConstantsThread {
    /**
     * Icon cache keyed by names such as "ROOT_LARGE" or "TEST_MATCH". Every lookup here that
     * misses falls back to the "UNKNOWN" entry, so that key must be present.
     */
    private static Hashtable icons;
    /**
     * Set once the cache has been filled. Only getPreloadedIcon checks it; the other readers use
     * the cache directly.
     */
    private static boolean initialized = false;

    /**
     * Returns the cached icon for a key. A null key and an unknown key both give the "UNKNOWN"
     * icon rescaled by AppSettings.scaleX. A key that is found gives the cached icon as stored,
     * with no rescale at this point. If the fallback rescale throws, the result is null, so
     * callers can receive null.
     */
    public static ImageIcon getPreloadedIcon(String key){
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ","getting preloaded image key: " + key);

        // The first call loads the whole cache through loadAll(), and later calls reuse it.
        if(!initialized){
            loadAll();
        }

        ImageIcon img = null;
        // A null key is handled on its own because concatenating it into a trace or a key would
        // give the text "null" rather than a lookup miss.
        if(key == null){
            img = CImageUtils.rescaleImageIcon( (ImageIcon)icons.get("UNKNOWN"), AppSettings.scaleX);
        }else{
            img = (ImageIcon)icons.get(key);
            if(img == null){
                CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[image Loader  ]  ","getLoadedImageIcon() did NOT find image icon " + key + "...");
                // The fallback is wrapped because the rescale of the "UNKNOWN" entry is the last
                // resort. Any failure ends in a null icon rather than an exception reaching the
                // renderer.
                try{
                    img = CImageUtils.rescaleImageIcon( (ImageIcon)icons.get("UNKNOWN"), AppSettings.scaleX);
                }catch(Exception e){
                    img = null;
                }
            }
        }
        return img;
    }

    /**
     * Loads an icon from the class path under resources/icons/ on every call, without using the
     * cache. The final scale is AppSettings.scaleX times scaleFactor; for example, a scaleX of 1.5
     * and a factor of 2 rescale the icon by 3.0.
     */
    public static ImageIcon getScaledIcon(String imageIconName, float scaleFactor){
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ","getting image icon " + imageIconName + "...");
        URL imgURL = MainApplication.getInstance().getClassLoader().getResource("resources/icons/" + imageIconName);

        // A missing resource falls back to IconUnknown.png. Only if that file is also absent does
        // the method return null.
        if(imgURL == null){
            CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[image Loader  ]  ","image not found " + imageIconName);
            //Default icon
            imgURL = MainApplication.getInstance().getClassLoader().getResource("resources/icons/IconUnknown.png");
        }

        if(imgURL != null){
            CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ","got image icon from URL " + imgURL.getFile() + " ..." + CCalendarUtils.getCurrentTime());
            ImageIcon img = new ImageIcon(imgURL);
            img = CImageUtils.rescaleImageIcon(img, AppSettings.scaleX * scaleFactor);
            return img;
        }else{
            CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[image Loader  ]  ","image still not found " + imageIconName);
            return null;
        }
    }

    /**
     * Copies the cached icon for a key into a new image of the same pixel size, so a 16x16 icon
     * gives a 16x16 buffer. This method does not trigger loading, so the cache must already be
     * filled. An unknown key uses the "UNKNOWN" entry.
     */
    public static BufferedImage getBufferedImage(String key){
        BufferedImage bufferedImage = null;
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ","getting buffered image from image key " + key + "...");
        ImageIcon icon = (ImageIcon)icons.get(key);
        if(icon == null){
            CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[image Loader  ]  ","getBufferedImageFromImageIcon() did NOT find image icon " + key + "...");
            icon = (ImageIcon)icons.get("UNKNOWN");
        }
        Image img = icon.getImage() ;
        // TYPE_INT_ARGB keeps the icon's transparency in the copy. Passing a null observer means
        // the width and height are read from the image as it already is.
        bufferedImage = new BufferedImage(img.getWidth(null),img.getHeight(null),BufferedImage.TYPE_INT_ARGB);
        Graphics g = bufferedImage.getGraphics();
        g.drawImage(img,0,0,null);

        return bufferedImage;
    }

    /**
     * Sets the large icon and the localized tooltip for an element label, chosen by element type.
     * A freeze status of 1 or 2 adds a "_FROZEN" or "_SIGNED" suffix for the types that support
     * it. Any other status adds nothing.
     */
    public static void setLabelIcon(JLabel label, NodeInfo2 elem){
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[image Loader  ]  ","setting icon to label...");

        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[image Loader  ]  ","- type         : " + elem.getType());
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[image Loader  ]  ","- lockedEditing: " + elem.isLocked());
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[image Loader  ]  ","- freezeStatus : " + elem.getFreezeStatus());

        // The suffix is built once and appended only for types that have frozen or signed
        // variants. Root, category, folder, defect, user and similar types ignore it.
        String frozenString = "";
        if(elem.getFreezeStatus()==1){
            frozenString = "_FROZEN";
        }else if(elem.getFreezeStatus()==2){
            frozenString = "_SIGNED";
        }

        switch(elem.getType()){
            case 1:
                label.setIcon(getPreloadedIcon("ROOT_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.root"));
                break;
            case 2:
                label.setIcon(getPreloadedIcon("CATEGORY_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.category"));
                break;
            case 3:
                label.setIcon(getPreloadedIcon("CLOSED_FOLDER_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.folder"));
                break;
            case 4:
                label.setIcon(getPreloadedIcon("REQUIREMENT_LARGE" + frozenString));
                label.setToolTipText(AppSettings.localization.getTerm("element.requirement"));
                break;
            case 5:
                label.setIcon(getPreloadedIcon("SPECIFICATION_LARGE" + frozenString));
                label.setToolTipText(AppSettings.localization.getTerm("element.specification"));
                break;
            case 6:
                label.setIcon(getPreloadedIcon("TEST_LARGE" + frozenString));
                label.setToolTipText(AppSettings.localization.getTerm("element.test"));
                break;
            case 7:
                label.setIcon(getPreloadedIcon("TESTCASE_LARGE" + frozenString));
                label.setToolTipText(AppSettings.localization.getTerm("element.testcase"));
                break;
            case 8:
                label.setIcon(getPreloadedIcon("CAMPAIGN_LARGE" + frozenString));
                label.setToolTipText(AppSettings.localization.getTerm("element.campaign"));
                break;
            case 9:
                label.setIcon(getPreloadedIcon("CAMPAIGNSESSION_LARGE" + frozenString));
                label.setToolTipText(AppSettings.localization.getTerm("element.campaign_session"));
                break;
            case 10:
                label.setIcon(getPreloadedIcon("DEFECT_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.defect"));
                break;
            case 11:
                label.setIcon(getPreloadedIcon("SUT_LARGE" + frozenString));
                label.setToolTipText(AppSettings.localization.getTerm("element.sut"));
                break;
            case 12:
                label.setIcon(getPreloadedIcon("USER_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.user"));
                break;
            case 13:
                label.setIcon(getPreloadedIcon("COMPANY_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.company"));
                break;
            case 24:
                label.setIcon(getPreloadedIcon("AGENT_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.agent"));
                break;
            case 25:
                label.setIcon(getPreloadedIcon("SCHEDULE_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.schedule"));
                break;
            case 26:
                label.setIcon(getPreloadedIcon("PROJECT_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.project"));
                break;
            case 27:
                label.setIcon(getPreloadedIcon("TASK_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.task"));
                break;
            case 28:
                label.setIcon(getPreloadedIcon("SPRINT_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.sprint"));
                break;
            case 29:
                label.setIcon(getPreloadedIcon("CLOSED_FOLDER_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.project_folder"));
                break;
            // For attachments the freeze suffix goes before "_LARGE", for example
            // "ATTACHMENT_FROZEN_LARGE", unlike the other types, where it comes after it. A locked
            // attachment uses the "_LOCKED" key family.
            case 30:
                if(elem.isLocked()){
                    label.setIcon(getPreloadedIcon("ATTACHMENT_LOCKED" + frozenString + "_LARGE"));
                }else{
                    label.setIcon(getPreloadedIcon("ATTACHMENT" + frozenString + "_LARGE"));
                }
                label.setToolTipText(AppSettings.localization.getTerm("element.document"));
                break;
            case 31:
                label.setIcon(getPreloadedIcon("DASHBOARD_GROUP_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.dashboard_group"));
                break;
            case 32:
                label.setIcon(getPreloadedIcon("DASHBOARD_ITEM_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.dashboard_item"));
                break;
            case 33:
                label.setIcon(getPreloadedIcon("USERGROUP_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.user_group"));
                break;
            case 34:
                label.setIcon(getPreloadedIcon("SQLREPORT_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.sql_report"));
                break;
            case 35:
                label.setIcon(getPreloadedIcon("EXPLORATORYSESSION_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.exploratory_session"));
                break;
            // The icon key for an asset comes from AppSettings.datasetNotes, looked up by asset
            // id. The element must be an AssetElement, or the cast throws. If the id has no entry,
            // string concatenation gives "null_LARGE", which misses and so shows the "UNKNOWN"
            // icon.
            case 37:
                short assetId = ((AssetElement)elem).getAssetId();
                label.setIcon(getPreloadedIcon((String)AppSettings.datasetNotes.get(Integer.valueOf(assetId)) + "_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.asset"));
                break;
            case 38:
                label.setIcon(getPreloadedIcon("RTESTCASE_LARGE" + frozenString));
                label.setToolTipText(AppSettings.localization.getTerm("element.reusable_testcase"));
                break;
            case 39:
                label.setIcon(getPreloadedIcon("RSTEP_LARGE"));
                label.setToolTipText(AppSettings.localization.getTerm("element.reusable_step"));
                break;
            // This type sets only the tooltip, so the label keeps whatever icon it had before.
            case 40:
                label.setToolTipText(AppSettings.localization.getTerm("element.reusable_check"));
                break;
            // Unlisted types get the "UNKNOWN" icon, but the tooltip is left unchanged.
            default:
                CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[image Loader  ]  ","node type not identified");
                label.setIcon(getPreloadedIcon("UNKNOWN"));
        }
    }

    /**
     * Sets a search-result menu icon for a tree node. The key is the type's base name plus
     * "_MATCH" or "_NO_MATCH", for example "TEST_MATCH". Both variants must exist in the cache, or
     * the icon falls back to "UNKNOWN".
     */
    public static void setSearchMenuIcon(TreeNodeMenuItem menuItemRightClick, FilterableTreeNode tNode, boolean isMatch){
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ","setting icon to search menu item...");
        short type = ObjectTreeManager.getNodeType(tNode);
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ","- type  : " + type);

        // The suffix is chosen once and shared by every branch below.
        String matchString = (isMatch)? "_MATCH" : "_NO_MATCH";
        switch(type){
            case 1:
                menuItemRightClick.setIcon(getPreloadedIcon("ROOT" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.root"));
                break;
            case 2:
                menuItemRightClick.setIcon(getPreloadedIcon("CATEGORY" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.category"));
                break;
            case 3:
                menuItemRightClick.setIcon(getPreloadedIcon("CLOSED_FOLDER" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.folder"));
                break;
            case 4:
                menuItemRightClick.setIcon(getPreloadedIcon("REQUIREMENT" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.requirement"));
                break;
            case 5:
                menuItemRightClick.setIcon(getPreloadedIcon("SPECIFICATION" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.specification"));
                break;
            case 6:
                menuItemRightClick.setIcon(getPreloadedIcon("TEST" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.test"));
                break;
            case 7:
                menuItemRightClick.setIcon(getPreloadedIcon("TESTCASE" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.testcase"));
                break;
            // Campaigns use the "CLOSED_CAMPAIGN" key family here, while setLabelIcon uses
            // "CAMPAIGN_LARGE".
            case 8:
                menuItemRightClick.setIcon(getPreloadedIcon("CLOSED_CAMPAIGN" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.campaign"));
                break;
            case 9:
                menuItemRightClick.setIcon(getPreloadedIcon("CAMPAIGNSESSION" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.campaign_session"));
                break;
            case 10:
                menuItemRightClick.setIcon(getPreloadedIcon("DEFECT" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.defect"));
                break;
            case 11:
                menuItemRightClick.setIcon(getPreloadedIcon("SUT" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.sut"));
                break;
            case 12:
                menuItemRightClick.setIcon(getPreloadedIcon("USER" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.user"));
                break;
            case 13:
                menuItemRightClick.setIcon(getPreloadedIcon("COMPANY" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.company"));
                break;
            case 15:
                menuItemRightClick.setIcon(getPreloadedIcon("EXPRESSION" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.expression"));
                break;
            // For boolean operators the icon depends on the operator of the node's model. This
            // applies only when the user object is a ModelHolder. Operator values other than 0, 1
            // and 2, or another kind of user object, leave the icon unchanged, but the tooltip is
            // still set.
            case 14:
                if(tNode.getUserObject() instanceof ModelHolder){
                    switch(((ModelHolder)tNode.getUserObject()).getModel().getOperator()){
                        case 0: //AND
                            menuItemRightClick.setIcon(getPreloadedIcon("BOOLEANOPERATOR_AND" + matchString));
                            break;
                        case 1: //OR
                            menuItemRightClick.setIcon(getPreloadedIcon("BOOLEANOPERATOR_OR" + matchString));
                            break;
                        case 2: //NOT
                            menuItemRightClick.setIcon(getPreloadedIcon("BOOLEANOPERATOR_NOT" + matchString));
                            break;
                    }
                }
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.booleanoperator"));
                break;
            case 16:
                menuItemRightClick.setIcon(getPreloadedIcon("STEP" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.step"));
            break;
            case 19:
                menuItemRightClick.setIcon(getPreloadedIcon("STEPCHECKS" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.checks"));
            break;
            case 20:
                menuItemRightClick.setIcon(getPreloadedIcon("STEPCHECK" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.check"));
            break;
            case 17:
                menuItemRightClick.setIcon(getPreloadedIcon("STEPPARAMETERS" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.parameters"));
            break;
            case 18:
                menuItemRightClick.setIcon(getPreloadedIcon("STEPPARAMETER" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.parameter"));
            break;
            // This type changes neither the icon nor the tooltip.
            case 21:
            break;
            case 24:
                menuItemRightClick.setIcon(getPreloadedIcon("AGENT" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.agent"));
                break;
            case 25:
                menuItemRightClick.setIcon(getPreloadedIcon("SCHEDULE" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.schedule"));
                break;
            case 26:
                menuItemRightClick.setIcon(getPreloadedIcon("PROJECT" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.project"));
                break;
            case 27:
                menuItemRightClick.setIcon(getPreloadedIcon("TASK" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.task"));
                break;
            case 28:
                menuItemRightClick.setIcon(getPreloadedIcon("SPRINT" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.sprint"));
                break;
            case 29:
                menuItemRightClick.setIcon(getPreloadedIcon("CLOSED_FOLDER" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.project_folder"));
                break;
            case 30:
                menuItemRightClick.setIcon(getPreloadedIcon("ATTACHMENT" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.document"));
                break;
            case 31:
                menuItemRightClick.setIcon(getPreloadedIcon("DASHBOARD_GROUP" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.dashboard_group"));
                break;
            case 32:
                menuItemRightClick.setIcon(getPreloadedIcon("DASHBOARD_ITEM" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.dashboard_item"));
                break;
            case 33:
                menuItemRightClick.setIcon(getPreloadedIcon("USERGROUP" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.user_group"));
                break;
            case 34:
                menuItemRightClick.setIcon(getPreloadedIcon("SQLREPORT" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.sql_report"));
                break;
            case 35:
                menuItemRightClick.setIcon(getPreloadedIcon("EXPLORATORYSESSION" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.exploratory_session"));
                break;
            // Search items show one generic "ASSET" icon. Only setLabelIcon picks an icon per
            // asset id.
            case 37:
                menuItemRightClick.setIcon(getPreloadedIcon("ASSET" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.asset"));
                break;
            case 38:
                menuItemRightClick.setIcon(getPreloadedIcon("REUSABLE_TESTCASE" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.reusable_testcase"));
            break;
            case 39:
                menuItemRightClick.setIcon(getPreloadedIcon("REUSABLE_STEP" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.reusable_step"));
            break;
            case 40:
                menuItemRightClick.setIcon(getPreloadedIcon("REUSABLE_CHECK" + matchString));
                menuItemRightClick.setToolTipText(AppSettings.localization.getTerm("element.reusable_check"));
            break;
            // Unlisted types get the "UNKNOWN" icon, while their tooltip is left as it was.
            default:
                CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[image Loader  ]  ","node type not identified");
                menuItemRightClick.setIcon(getPreloadedIcon("UNKNOWN"));
        }
    }

    /**
     * Same key scheme as setSearchMenuIcon, but the type comes from the node info of the item's
     * action, and fewer types are covered. Steps are covered, but step parameters and checks,
     * expressions, operators, reusable steps and checks are not, so those fall to "UNKNOWN". The
     * action and its node info must be non-null.
     */
    public static void setPageMenuIcon(ActionMenuItem menuPageActionItem, boolean isMatch){
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ","setting icon to page menu item...");
        short type = menuPageActionItem.getAction().getNodeInfo().getType();
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[image Loader  ]  ","- type  : " + type);

        String matchString = (isMatch)? "_MATCH" : "_NO_MATCH";
        switch(type){
            case 1:
                menuPageActionItem.setIcon(getPreloadedIcon("ROOT" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.root"));
                break;
            case 2:
                menuPageActionItem.setIcon(getPreloadedIcon("CATEGORY" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.category"));
                break;
            case 3:
                menuPageActionItem.setIcon(getPreloadedIcon("CLOSED_FOLDER" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.folder"));
                break;
            case 4:
                menuPageActionItem.setIcon(getPreloadedIcon("REQUIREMENT" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.requirement"));
                break;
            case 5:
                menuPageActionItem.setIcon(getPreloadedIcon("SPECIFICATION" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.specification"));
                break;
            case 6:
                menuPageActionItem.setIcon(getPreloadedIcon("TEST" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.test"));
                break;
            case 7:
                menuPageActionItem.setIcon(getPreloadedIcon("TESTCASE" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.testcase"));
                break;
            // Campaign page items also use the "CLOSED_CAMPAIGN" key family.
            case 8:
                menuPageActionItem.setIcon(getPreloadedIcon("CLOSED_CAMPAIGN" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.campaign"));
                break;
            case 9:
                menuPageActionItem.setIcon(getPreloadedIcon("CAMPAIGNSESSION" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.campaign_session"));
                break;
            case 10:
                menuPageActionItem.setIcon(getPreloadedIcon("DEFECT" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.defect"));
                break;
            case 11:
                menuPageActionItem.setIcon(getPreloadedIcon("SUT" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.sut"));
                break;
            case 12:
                menuPageActionItem.setIcon(getPreloadedIcon("USER" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.user"));
                break;
            case 13:
                menuPageActionItem.setIcon(getPreloadedIcon("COMPANY" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.company"));
                break;
            case 16:
                menuPageActionItem.setIcon(getPreloadedIcon("STEP" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.step"));
            break;
            case 24:
                menuPageActionItem.setIcon(getPreloadedIcon("AGENT" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.agent"));
                break;
            case 25:
                menuPageActionItem.setIcon(getPreloadedIcon("SCHEDULE" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.schedule"));
                break;
            case 26:
                menuPageActionItem.setIcon(getPreloadedIcon("PROJECT" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.project"));
                break;
            case 27:
                menuPageActionItem.setIcon(getPreloadedIcon("TASK" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.task"));
                break;
            case 28:
                menuPageActionItem.setIcon(getPreloadedIcon("SPRINT" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.sprint"));
                break;
            case 29:
                menuPageActionItem.setIcon(getPreloadedIcon("CLOSED_FOLDER" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.project_folder"));
                break;
            case 30:
                menuPageActionItem.setIcon(getPreloadedIcon("ATTACHMENT" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.document"));
                break;
            case 31:
                menuPageActionItem.setIcon(getPreloadedIcon("DASHBOARD_GROUP" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.dashboard_group"));
                break;
            case 32:
                menuPageActionItem.setIcon(getPreloadedIcon("DASHBOARD_ITEM" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.dashboard_item"));
                break;
            case 33:
                menuPageActionItem.setIcon(getPreloadedIcon("USERGROUP" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.user_group"));
                break;
            case 34:
                menuPageActionItem.setIcon(getPreloadedIcon("SQLREPORT" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.sql_report"));
                break;
            case 35:
                menuPageActionItem.setIcon(getPreloadedIcon("EXPLORATORYSESSION" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.exploratory_session"));
                break;
            case 37:
                menuPageActionItem.setIcon(getPreloadedIcon("ASSET" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.asset"));
                break;
            case 38:
                menuPageActionItem.setIcon(getPreloadedIcon("REUSABLE_TESTCASE" + matchString));
                menuPageActionItem.setToolTipText(AppSettings.localization.getTerm("element.reusable_testcase"));
            break;
            // Any type not listed above, including those covered only by setSearchMenuIcon, ends
            // here with the "UNKNOWN" icon and no tooltip change.
            default:
                CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[image Loader  ]  ","node type not identified");
                menuPageActionItem.setIcon(getPreloadedIcon("UNKNOWN"));
        }
    }
}
