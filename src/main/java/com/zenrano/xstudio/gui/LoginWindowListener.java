/*
 * Turns a close request on the login window into a call to the screen's cancelLogin, so closing
 * the window counts as cancelling the login.
 */
package com.zenrano.xstudio.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class LoginWindowListener extends WindowAdapter
{

   LoginWindowListener(LoginScreen loginscreen)
   {
      super();
      target = loginscreen;
   }

   @Override
   public void windowClosing(WindowEvent windowevent)
   {
      target.cancelLogin();
   }

   final LoginScreen target;
}
