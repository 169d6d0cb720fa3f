/*
 * Connects the standard macOS application menu to this app: it supplies the app name from AppInfo,
 * keeps About enabled, and opens an AboutDialog on the stored shell when chosen.
 */
package com.altevik.testgrader.ui;

import com.altevik.testgrader.ui.app.AppInfo;

import org.eclipse.swt.widgets.Shell;
import org.swt.mac.stdmenu.MacMenuAdapter;

final class MacAboutMenuAdapter extends MacMenuAdapter {

  private Shell shell;

  public MacAboutMenuAdapter(Shell shell) {
    this.shell = shell;
  }  
  
  @Override
  public final String getAppName() {
    return AppInfo.getInstance().getAppName();
  }
  
  @Override
  public final boolean isAboutMenuItemEnabled() {
    return true;
  }

  @Override
  public final void showAbout() {
    new AboutDialog(shell).open();    
  }
  
}
