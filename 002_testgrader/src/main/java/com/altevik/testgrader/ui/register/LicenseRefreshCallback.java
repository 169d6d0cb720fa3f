/*
 * Runs on the SWT display thread once a background check has produced an activatable license. It
 * shows that license in the owning RegisterDialog and posts a success message chosen by the
 * dialog's mode. For the two refresh modes it then queues a message dialog followed by the owner's
 * OK handling.
 */
package com.altevik.testgrader.ui.register;

import com.altevik.testgrader.ui.app.License;
import com.altevik.testgrader.ui.dialog.MessageDialog2;

final class LicenseRefreshCallback implements Runnable {
	private License license;
	final RegisterDialog owner;

	LicenseRefreshCallback(RegisterDialog owner, License license) {
		this.owner = owner;
		this.license = license;
	}
	
	public final void run() {
		owner.updateLicense(license);
	
		String message = null;
		
		if (owner.mode == ActivationMode.REFRESH_TOKEN) {
			message = "License key token was successfully updated.";
		} else if (owner.mode == ActivationMode.UPDATE_SUBSCRIPTION) {
			message = "License key and subscription information were successfully updated.";
		}
		
		owner.setMessage(message);
		
		// Any other mode leaves message null, which setMessage ignores, so no dialog is shown and
		// OK is never pressed.
		if (message != null) {
			final String message2 = message;
			owner.getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					MessageDialog2 errorDialog = new MessageDialog2();
					
					errorDialog.errorMessage(message2).show();
					
					owner.okPressed();
				}
			});
		}
	}
}
