/*
 * Builds the registration and activation dialog: computer id, license key entry, status line,
 * tabbed help pages, a license agreement tab, a message link and mode-dependent buttons. The mode
 * chosen at construction decides which background server check starts, which tabs exist and which
 * tab is selected first. Server calls mostly run on a lazily created three-thread pool, and their
 * results are handed back to the UI thread with asyncExec before any widget is touched. Typing,
 * pasting or receiving a key decodes it into the private license field, which okPressed stores in
 * AppInfo only when it is activatable and the agreement is accepted.
 */
package com.altevik.testgrader.ui.register;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.FormDataBuilder;
import com.altevik.testgrader.ui.FormLayoutBuilder;
import com.altevik.testgrader.ui.app.AppInfo;
import com.altevik.testgrader.ui.app.License;
import com.altevik.testgrader.ui.app.License.LicenseType;
import com.altevik.testgrader.ui.app.LicenseBuilder;
import com.altevik.testgrader.ui.app.LicenseKey;
import com.altevik.testgrader.ui.app.LicenseStore;
import com.altevik.testgrader.ui.dialog.MessageDialog2;
import com.altevik.testgrader.i.template.DateValue;
import com.altevik.testgrader.i.template.TemplateReplacer;
import com.altevik.testgrader.util.BrowserLauncher;
import com.altevik.testgrader.util.ResourceUtils;
import com.altevik.testgrader.imaging.ImageUtils;
import com.altevik.testgrader.server.ServerResponse;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegisterDialog extends TrayDialog {
	static final Logger log = LoggerFactory.getLogger(RegisterDialog.class);

	/**
	 * Static, so it is shared by every dialog instance; createButtonsForButtonBar clears and
	 * refills it with the custom button ids that setButtonsEnabled toggles.
	 */
	private static final List<Integer> buttonIds = Lists.newArrayList();
	
	/**
	 * Static, so JFace remembers the dialog's size and position across instances within one
	 * process.
	 */
	private static final IDialogSettings boundsSettings = new DialogSettings("Register Dialog");
	
	/**
	 * Candidate license decoded from the key field by applyLicenseKey; it stays null until a key
	 * decodes, and okPressed commits it.
	 */
	private License license = null;
	
	/**
	 * An ActivationMode constant; package-visible because LicenseRefreshCallback reads it to pick
	 * its message.
	 */
	int mode;
	
	private Text computerIdText;
	private Button copyButton;
	
	private BrowserTabFolder tabHelper;
	private TabFolder tabFolder;
	private TabItem primaryTab;
	private TabItem refreshTab;
	private TabItem activateSubscriptionTab;
	private TabItem subscribeTab;
	TabItem licenseAgreementTab;
	
	private Text licenseKeyText;
	private Label statusLabel;
	private Button pasteButton;
	
	private Link messageLink;
	
	private Browser licenseBrowser;
	Button acceptLicenseButton;
	
	private Button subscribeButton;
	private Button refreshTokenButton;
	private Button activateTrialButton;
	private SelectionAdapter activateTrialListener;

	private ExecutorService executor;
	
	/**
	 * Submitted in the constructor and consumed in create, so the server request overlaps with
	 * building the widgets.
	 */
	Future<ServerResponse> startupCheck;

	public RegisterDialog(Shell parentShell) {
		this(parentShell, ExamUtils.getRegisterMode());
	}
	
	public RegisterDialog(Shell parentShell, int mode) {
		super(parentShell);
		this.mode = mode;
		
		// For these four modes a trial license asks the server for a free trial again, and any
		// other license reloads the stored key and requests a token refresh.
		if (this.mode == ActivationMode.UPDATE_SUBSCRIPTION || this.mode == ActivationMode.REFRESH_TOKEN || this.mode == ActivationMode.ACTIVATE_SUBSCRIPTION || this.mode == ActivationMode.CHECK_TRIAL) {
			startupCheck = getExecutor().submit(new Callable<ServerResponse>() {
				public ServerResponse call() {
					License license = AppInfo.getInstance().getLicense(); 
					if (license != null && license.getType() == LicenseType.Trial) {
						return ActivationClient.requestFreeTrial();
					} else {
						LicenseKey key = LicenseStore.getInstance().loadKey();
						return ActivationClient.requestTokenRefresh(key);
					}
				}}
			);
		}
	}
	
	public void create() {
		super.create();
		
		// The wait of up to 10 seconds runs on a second pool thread so the UI thread is never
		// blocked. A new, different and activatable key goes to LicenseRefreshCallback; every
		// other outcome clears the message, replacing any "Contacting..." text. A timeout or a
		// failure is only logged, leaving the message as it was.
		if (startupCheck != null) {
			getExecutor().execute(new Runnable() {
				public void run() {
					ServerResponse response;
					
					try {
						response = startupCheck.get(10, TimeUnit.SECONDS);
						
						if (response.isLicenseOnly()) {
							LicenseKey newKey = response.getLicense();
							
							// Comparing with the stored key skips re-applying a key the user
							// already has.
							if (newKey != null && !newKey.equals(LicenseStore.getInstance().loadKey())) {
								
								License license = LicenseBuilder.decode(newKey);
								
								if (ExamUtils.isActivatable(license)) {
									final LicenseRefreshCallback callback = new LicenseRefreshCallback(RegisterDialog.this, license);
									// The callback updates widgets, so it has to run on the
									// display thread rather than on this pool thread.
									getShell().getDisplay().asyncExec(callback);
								} else {
									getShell().getDisplay().asyncExec(new Runnable() {
										public void run() {
											RegisterDialog.this.setMessage("");
										}
									});
								}
							} else {
								getShell().getDisplay().asyncExec(new Runnable() {
									public void run() {
										RegisterDialog.this.setMessage("");
									}
								});
							}
						} else {
							getShell().getDisplay().asyncExec(new Runnable() {
								public void run() {
									RegisterDialog.this.setMessage("");
								}
							});
						}
					} catch (Exception e) {
						log.error("Unable to refresh license key token on startup: {}.", e);
					}
				}
			});
		}
	}
	
	/**
	 * Synchronized lazy creation, so the constructor and the later UI handlers share one pool of
	 * three threads.
	 */
	private synchronized ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(3);
		}
		return executor;
	}
	
	/**
	 * shutdown lets already queued tasks finish but refuses new ones.
	 */
	private synchronized void shutdownExecutor() {
		if (executor != null) {
			executor.shutdown();
		}
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(AppInfo.getInstance().getAppName() + " — Register");
	}
	
	protected IDialogSettings getDialogBoundsSettings() {
		return boundsSettings;
	}
	
	@Override
	protected Control createContents(Composite parent) {
		// super.createContents builds the dialog area and the button bar first, so the key field
		// and status label exist here. Setting the key text fires the modify listener, which
		// decodes the key through applyLicenseKey.
		Control control = super.createContents(parent);
		
		setLicenseDisplay(AppInfo.getInstance().getLicense());
		
		return control;
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new FormLayoutBuilder().setWidth(5).setHeight(8).setLeft(8).setTop(12).setRight(8).build());
		
		Label computerIdLabel;
		computerIdLabel = new Label(area, SWT.NONE);
		computerIdLabel.setText("Computer &ID:");
		new FormDataBuilder().setLeft(0).setTop(0).applyTo(computerIdLabel);
		
		computerIdText = new Text(area, SWT.BORDER | SWT.READ_ONLY);
		new FormDataBuilder(convertWidthInCharsToPixels(40), SWT.DEFAULT).setLeft(computerIdLabel, 8).setTop(computerIdLabel, 0, SWT.CENTER).applyTo(computerIdText);
		
		// Deferred with asyncExec, so the computer id lookup runs after the dialog area is built,
		// still on the UI thread.
		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				computerIdText.setText(LicenseActivation.getComputerId());
			}
		});
		
		copyButton = new Button(area, SWT.PUSH);
		Image copyImage = ImageUtils.loadCachedImage(getShell().getDisplay(), getClass(), "/img/Copy16.gif");
		copyButton.setImage(copyImage);
		copyButton.setText("&Copy   ");
		copyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A fresh clipboard is made for each click and disposed at once; it copies a newly
				// computed id, not the text field's contents.
				Clipboard clipboard = new Clipboard(getShell().getDisplay());
				clipboard.setContents(new Object[] { LicenseActivation.getComputerId() }, new Transfer[] { TextTransfer.getInstance() });
				clipboard.dispose();
			}
		});
		new FormDataBuilder().setLeft(computerIdText, 10).setTop(computerIdText, 8, SWT.CENTER).applyTo(copyButton);
		
	    Label licenseKeyLabel;
		licenseKeyLabel = new Label(area, SWT.NONE);
		licenseKeyLabel.setText("License &Key:");
		
		licenseKeyText = new Text(area, SWT.BORDER | SWT.WRAP | SWT.MULTI);
		licenseKeyText.addModifyListener(
				new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						String value = licenseKeyText.getText();
			
						if (value != null) {
							// Keeps only letters, digits and / _ + -, so the line break that
							// setLicenseKeyText inserts is removed before decoding; for example
							// "AB12\nCD+/" becomes "AB12CD+/".
							value = value.replaceAll("[^a-zA-Z0-9/_+-]", "");
						}
						
						applyLicenseKey(new LicenseKey(value));
					}
				});
		licenseKeyText.setFont(JFaceResources.getTextFont());

		pasteButton = new Button(area, SWT.PUSH);
		Image pasteImage = ImageUtils.loadCachedImage(getShell().getDisplay(), getClass(), "/img/Paste16.gif");
		pasteButton.setImage(pasteImage);
		pasteButton.setText("&Paste   ");
		pasteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			    pasteFromClipboard();
			}
		});
		
		int keyWidth = SWT.DEFAULT;
		if (ExamUtils.needsWideKeyField(AppInfo.getInstance().getLicense())) {
			keyWidth = convertWidthInCharsToPixels(60);
		}
		
		// The height is twice the line height (<< 1) to fit the two lines produced by
		// setLicenseKeyText.
		new FormDataBuilder(keyWidth, licenseKeyText.getLineHeight() << 1).setLeft(computerIdLabel, 8).setRight(pasteButton, -8).setTop(computerIdText, 9).applyTo(licenseKeyText);
		new FormDataBuilder().setTop(licenseKeyText, 0, SWT.TOP).setRight(100).applyTo(pasteButton);
		new FormDataBuilder().setTop(licenseKeyText, 1, SWT.TOP).applyTo(licenseKeyLabel);

		statusLabel = new Label(area, SWT.NONE);
		
		new FormDataBuilder().setTop(licenseKeyText, 6).setLeft(licenseKeyText, 0, SWT.LEFT).setRight(100).applyTo(statusLabel);
		
		tabFolder = new TabFolder(area, SWT.LEFT);
		new FormDataBuilder().setLeft(0).setRight(100).setTop(statusLabel, 16).applyTo(tabFolder);
		
		tabHelper = new BrowserTabFolder(tabFolder);

		// The activation modes show the trial activation page. Otherwise the type of the
		// application's license picks a free trial page with its details or a subscription page
		// with its expiry date.
		if (mode == ActivationMode.ACTIVATE_TRIAL || mode == ActivationMode.ACTIVATE_SUBSCRIPTION || mode == ActivationMode.CHECK_TRIAL) {
			primaryTab = tabHelper.addTab("To Activate Free Trial", "/com/altevik/testgrader/ui/register/ActivateTrial.html");
		} else if (AppInfo.getInstance().getLicense().getType() == LicenseType.Trial) {
			primaryTab = tabHelper.addTabWithTransformer("Free Trial", "/com/altevik/testgrader/ui/register/WelcomeToFreeTrial.html", buildLicenseDetails());
		} else if (AppInfo.getInstance().getLicense().getType() == LicenseType.Subscription) {
			TemplateReplacer transformer = new TemplateReplacer();
			// The dialog's own license is normally still null while the dialog area is built, so
			// this falls back to the application license.
			License current = license != null ? license : AppInfo.getInstance().getLicense();
			Date expiresAfter = current == null ? null : current.getExpiresAfter();
			
			if (expiresAfter != null) {
				transformer.add(new DateValue("expiresAfter", expiresAfter));
				// Compares against the current time, so a past expiry reads "has expired" and a
				// future one "expires".
				transformer.add("expiresVerb", new Date().after(expiresAfter) ? "has expired" : "expires");
			}
			
			primaryTab = tabHelper.addTabWithTransformer("Subscription", "/com/altevik/testgrader/ui/register/SubscriptionInfo.html", transformer);
			
			// The refresh tab exists only for subscriptions opened in REFRESH_TOKEN mode.
			if (this.mode == ActivationMode.REFRESH_TOKEN) {
				refreshTab = tabHelper.addTab("Refresh Token", "/com/altevik/testgrader/ui/register/RefreshToken.html");
			}
		}
		
		subscribeTab = tabHelper.addTab("To Subscribe", "/com/altevik/testgrader/ui/register/SubscribeNow.html");
		activateSubscriptionTab = tabHelper.addTab("To Activate Subscription", "/com/altevik/testgrader/ui/register/ActivateSubscription.html");
		
		// Built directly rather than through tabHelper because it holds the accept checkbox as
		// well as the bundled license text.
		licenseAgreementTab = new TabItem(tabFolder, SWT.NONE);
		licenseAgreementTab.setText("License Agreement");
		
		Composite licenseCollectorGroup = new Composite(tabFolder, SWT.NONE);
		licenseCollectorGroup.setLayout(new FormLayoutBuilder().setWidth(7).setHeight(8).build());
		
	    licenseBrowser = new Browser(licenseCollectorGroup, SWT.BORDER | SWT.READ_ONLY);
		String licenseText = ResourceUtils.readResourceAsString(getClass(), "/com/altevik/testgrader/ui/register/License01.htm");
		licenseBrowser.setText(licenseText);
		new FormDataBuilder(convertWidthInCharsToPixels(90), convertHeightInCharsToPixels(15)).setLeft(0).setRight(100).setTop(0).applyTo(licenseBrowser);
		
		acceptLicenseButton = new Button(licenseCollectorGroup, SWT.CHECK);
		acceptLicenseButton.setText(" I &Accept the License");
		new FormDataBuilder().setLeft(1).setTop(licenseBrowser, 8).applyTo(acceptLicenseButton);
		
		licenseAgreementTab.setControl(licenseCollectorGroup);

		
		messageLink = new Link(area, SWT.WRAP);
		
		new FormDataBuilder().setLeft(0).setRight(100).setTop(tabFolder, 8).applyTo(messageLink);
		
		// An existing license counts as prior acceptance, so the checkbox starts checked. Without
		// a license the checkbox stays clear and the folder keeps its default selection.
		if (AppInfo.getInstance().getLicense() != null) {
			
			acceptLicenseButton.setSelection(true);
			
			if (mode == ActivationMode.UPDATE_SUBSCRIPTION) {
				setMessage("Contacting license server for updated license information....");
				selectTab(subscribeTab);
			} else if (mode == ActivationMode.REFRESH_TOKEN) {
				selectTab(refreshTab);
			} else {
				if (ExamUtils.isTrialActive(AppInfo.getInstance().getLicense())) {
					selectTab(primaryTab);
				} else if (ExamUtils.isExpiredTrial(AppInfo.getInstance().getLicense())) {
					// An expired trial gets its issue and expiry dates spelled out and is sent to
					// the subscribe tab.
					LicenseMessageBuilder message = new LicenseMessageBuilder().append("Your free trial license has been issued on ");
					License current = AppInfo.getInstance().getLicense();
					showMessage(message.append(LicenseMessageBuilder.formatStartDate(current))
							.append(", and it has expired on ")
							.appendExpiryDate(AppInfo.getInstance().getLicense())
							.append("."));
					
					selectTab(subscribeTab);
				} else if (mode == ActivationMode.ACTIVATE_SUBSCRIPTION) {
					selectTab(activateSubscriptionTab);
				} else if (mode == ActivationMode.CHECK_TRIAL) {
					selectTab(primaryTab);
				}
			}
		}
		
		return area;
	}

	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The list is static, so ids left by an earlier dialog must be dropped before this one
		// adds its own.
		buttonIds.clear();
		
		// When a refresh is due, the refresh button takes the place of the trial button; at most
		// one of the two is created.
		if (ExamUtils.isRefreshDue(AppInfo.getInstance().getLicense()) && mode != ActivationMode.UPDATE_SUBSCRIPTION) {
			String label = "   Refresh &Token...   ";
			refreshTokenButton = createButton(parent, 9997, label, false);
			refreshTokenButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					License license = AppInfo.getInstance().getLicense();
						
					if (license == null) {
						RegisterDialog.this.setMessage("Unable to find current license.");
						return;
					}
						
					if (license.getType().isSubscription()) {
						try {
							// This request runs synchronously inside the selection handler, unlike
							// trial activation, which uses the pool.
							ServerResponse response = ActivationClient.requestTokenRefresh(license.getLicenseKey());
							
							if (response.isLicenseOnly()) {
								// applyLicenseKey decodes the returned key and updates the status
								// and button without rewriting the key field.
								RegisterDialog.this.applyLicenseKey(response.getLicense());
							} else {
								RegisterDialog.this.showRefreshFailure(response.getErrorMessage());
							}
						} catch (Exception ee) {
							RegisterDialog.this.showRefreshFailure(ee.getMessage());
						}
					} else {
						RegisterDialog.this.setMessage("Only expired subscription tokens can be refreshed.");
					}
				}
			});
			buttonIds.add(9997);
		} else if (mode == ActivationMode.ACTIVATE_TRIAL) {
			String label = "    Activate Free &Trial...    ";
			activateTrialButton = createButton(parent, 9996, label, false);
			
			activateTrialListener = new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					RegisterDialog.this.setMessage("Contacting activation server. Please wait....");
		
					// Every tracked custom button stays disabled until the pool request returns;
					// they are enabled again on the UI thread before the response is handled.
					RegisterDialog.this.setButtonsEnabled(false);
					
					getExecutor().execute(new Runnable() {
						public void run() {
							final ServerResponse response = ActivationClient.requestFreeTrial();

							getShell().getDisplay().asyncExec(new Runnable() {
								public void run() {
									setButtonsEnabled(true);
									
									if (response.isLicenseOnly()) {
										try {
											License license = LicenseBuilder.decode(response.getLicense());
											
											LicenseMessageBuilder message = new LicenseMessageBuilder();
											showMessage(message.appendLicenseStatus(license, "free trial", acceptLicenseButton.getSelection()));
											
											// Only an activatable license is shown. updateLicense
											// rewrites the key field, and that triggers decoding
											// into the license field.
											if (ExamUtils.isActivatable(license)) {
												updateLicense(license);
												if (!acceptLicenseButton.getSelection()) {
													selectTab(licenseAgreementTab);
												}
											}
										} catch (Exception ee) {
											setMessage("Error generating license: " + ee.getMessage());
										}
									}  else {
										String errorMessage;
										// A connection failure gets a composed hint for activating
										// the free trial; any other failure shows the server's own
										// error text.
										if (response.isConnectionError()) {
											errorMessage = new LicenseMessageBuilder("No direct connection is available.").appendActivationHint("free trial").build();
										} else {
											errorMessage = response.getErrorMessage();
										}
										setMessage(errorMessage);
									}
								}
							});
						}
					});
		
				}
			};
			
			activateTrialButton.addSelectionListener(activateTrialListener);
			
			buttonIds.add(9996);
		}
		
		String label = "   Subscribe &Now...   ";
		subscribeButton = createButton(parent, 9999, label, false);
		subscribeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					// The page URL carries a computerId placeholder; a failure to open the browser
					// is only logged.
					BrowserLauncher.openInBrowser(BrowserContent.buildPageUrl("selectPlan?computerId={{computerId}}"));
				} catch (Exception ee) {
					log.error("Failed to open default browser.", ee);
				}
			}
		});
		buttonIds.add(9999);

		
		// The label follows the application license: "OK" when it is activatable, otherwise
		// "Exit".
		createButton(parent, IDialogConstants.OK_ID, getButtonLabel(AppInfo.getInstance().getLicense()), true);
		
		// For an expired trial the Subscribe button gets focus instead of OK.
		Button defaultButton = ExamUtils.isExpiredTrial(AppInfo.getInstance().getLicense()) ? subscribeButton : getButton(IDialogConstants.OK_ID);
		defaultButton.setFocus();
		
		// An expired trial cannot start another free trial from this dialog.
		if (AppInfo.getInstance().getLicense() != null && ExamUtils.isExpiredTrial(AppInfo.getInstance().getLicense()) && activateTrialButton != null) {
			activateTrialButton.setEnabled(false);
		}
	}
	
	@Override
	protected void okPressed() {
		// An activatable candidate is saved and the dialog closes only if the agreement is
		// checked; otherwise the agreement tab is shown. A missing or non-activatable candidate
		// closes the dialog and leaves the stored license unchanged.
		if (ExamUtils.isActivatable(license)) {
			if (acceptLicenseButton.getSelection()) {
				AppInfo.getInstance().setLicense(license);
				
				super.okPressed();
			} else {
				new MessageDialog2().setTitle("License Agreement is Not Accepted").setMessage("To proceed, please accept license agreement.").show();
				
				selectTab(licenseAgreementTab);
			}
		} else {
			super.okPressed();
		}
	}

	/**
	 * Close is called when a button is clicked or the "x" button is clicked.
	 */
	@Override
	public boolean close() {
		// The pool is shut down and the browser tabs are closed before the dialog is closed.
		shutdownExecutor();

		tabHelper.close();
		
		return super.close();
	}
	
	private static String getButtonLabel(License license) {
		if (ExamUtils.isActivatable(license)) {
			return IDialogConstants.OK_LABEL;
		} else {
			return "E&xit";
		}
	}

	/**
	 * Take care of an Escape button event.
	 */
	@Override
	protected boolean canHandleShellCloseEvent() {
		return super.canHandleShellCloseEvent();
	}
	
	private void showRefreshFailure(String message) {
		// Wraps at 100 columns, and pack(true) resizes the shell so the longer message fits.
		message = WordUtils.wrap("Unable to refresh subscription token automatically.  " + message, 100);
		setMessage(message);
		
		getShell().pack(true);
	}
	
	/**
	 * setLicenseDisplay rewrites the key field, and its modify listener decodes that key into the
	 * license field. So updateButtonText then reads the new license, provided the key decoded.
	 */
	void updateLicense(License newLicense) {
		setLicenseDisplay(newLicense);
		updateButtonText(license);
	}
	
	/**
	 * null is ignored and keeps the previous text, while an empty string clears it; calls made
	 * before messageLink exists do nothing.
	 */
	void setMessage(String message) {
		if (messageLink != null) {
			if (message != null) {
				messageLink.setText(message);
			}
		}
	}
	
	private void showMessage(LicenseMessageBuilder message) {
		if (message != null) {
			setMessage(message.build());
		}
	}
	
	private void setLicenseDisplay(License newLicense) {
		// A null license or key empties the field, which through the modify listener resets the
		// status to the no-license message.
		setLicenseKeyText(newLicense != null && newLicense.getLicenseKey() != null ? newLicense.getLicenseKey().getKey() : "");
		setStatusText(ExamUtils.licenseMessage(newLicense));
	}
	
	private void applyLicenseKey(LicenseKey key) {
		// An empty or null key resets the status and message but leaves the license field holding
		// its previous value.
		if (key != null && !key.isEmpty()) {
			try {
				License oldLicense = this.license;
				
				this.license = LicenseBuilder.decode(key);
				
				setStatusText(ExamUtils.licenseMessage(this.license));
				updateButtonText(this.license);
				
				LicenseMessageBuilder message = new LicenseMessageBuilder();
				setMessage(message.appendLicenseStatus(this.license, this.license.getType().getLabel(), acceptLicenseButton.getSelection()).build());
				
				// the new license has a type and it ranks above the previous license's type (or there was none)
				LicenseType newType = this.license != null ? this.license.getType() : null;
				// compareTo follows the declaration order of LicenseType, so "upgraded" means a
				// later constant than the old type, or no old type at all.
				boolean typeUpgraded = newType != null
						&& (oldLicense == null || oldLicense.getType() == null || newType.compareTo(oldLicense.getType()) > 0);
				
				// Only a new Trial re-points the primary tab to the welcome page. It relies on
				// tabHelper having stored a BrowserTab as the tab's data, and an already expired
				// trial is sent to the subscribe tab instead.
				if (typeUpgraded && this.license.getType() == LicenseType.Trial) {
					this.primaryTab.setText("Free Trial");
					selectTab(this.license.isExpired() ? subscribeTab : this.primaryTab);
				    BrowserTab browserTab = (BrowserTab) primaryTab.getData();
					browserTab.navigate("/com/altevik/testgrader/ui/register/WelcomeToFreeTrial.html", buildLicenseDetails());
					
					if (activateTrialButton != null) {
						activateTrialButton.setEnabled(false);
					}
				}
				
				// This runs last, so an unaccepted agreement overrides any tab selected above.
				if (!acceptLicenseButton.getSelection()) {
					selectTab(licenseAgreementTab);
				}
			} catch (Exception e) {
				// If decode itself throws, the license field keeps its previous value.
				log.debug("Unable to build license:", e);
				setStatusText("Invalid license key.");
				setMessage("");
			}
		} else {
			setStatusText(ExamUtils.licenseMessage(null));
			setMessage("");
		}
	}
	
	private void updateButtonText(License license) {
		// The label changes only for an activatable license; otherwise the OK button keeps its
		// current text.
		if (ExamUtils.isActivatable(license)) {
			getButton(IDialogConstants.OK_ID).setText(getButtonLabel(license));
		}
	}
	
	private void setButtonsEnabled(boolean enabled) {
		for (Integer id : buttonIds) {
			getButton(id).setEnabled(enabled);
		}
	}
	
	private void setLicenseKeyText(String value) {
		// Whitespace is stripped and the key is split into at most two lines: the first 43
		// characters, then all the rest. For example, a 100-character key becomes 43 characters, a
		// line break and 57 characters.
		value = StringUtils.trimToEmpty(value);
		value = value.replaceAll("\\s", "");
		
		value = StringUtils.join(Splitter.fixedLength(43).limit(2).split(value), '\n');
		
		licenseKeyText.setText(value);
	}

	public final void pasteFromClipboard() {
		Clipboard clipboard = new Clipboard(getShell().getDisplay());
		String text = (String) clipboard.getContents(TextTransfer.getInstance());
		clipboard.dispose();
		
		// The clipboard yields null when it holds no text, and then the field is left unchanged.
		if (text != null) {
			setLicenseKeyText(text);
		}
	}
	
	private void setStatusText(String status) {
		statusLabel.setText(status);
	}
	
	private TemplateReplacer buildLicenseDetails() {
		TemplateReplacer transformer = new TemplateReplacer();
		
		// Uses the candidate if it is activatable, or the candidate if the application's license
		// is invalid and a candidate exists; otherwise it uses the application license.
		License actual = ExamUtils.isActivatable(license) ? license : !ExamUtils.isLicenseValid() && license != null ? license : AppInfo.getInstance().getLicense();
		
		if (actual != null) {
			transformer.add(new DateValue("issuedOn", actual.getIssuedOn()));
			Date expired = actual.getExpiresAfter();
			transformer.add(new DateValue("expiresOn", expired));
			transformer.add("expiresVerb", new Date().after(expired) ? "has expired" : "expires");
		}
		
		return transformer;
	}
	
	private void selectTab(TabItem tabItem) {
		tabFolder.setSelection(tabItem);
	}
}
