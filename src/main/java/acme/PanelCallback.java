/*
 * Declares two callbacks an implementer supplies, one for accept and one for cancel.
 */
package acme;

public interface PanelCallback
{
   void onAccept();
   void onCancel();
}
