/*
 * Creates browser tabs inside an SWT TabFolder and keeps their BrowserTab objects so close can
 * release them together. Tabs call back into selectTab when a page link asks to switch.
 */
package com.altevik.testgrader.ui.register;

import com.google.common.collect.Lists;
import com.altevik.testgrader.i.template.TemplateReplacer;

import java.io.Closeable;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public final class BrowserTabFolder implements Closeable {
	private final TabFolder folder;
	private List<BrowserTab> tabs = Lists.newArrayList();

	public BrowserTabFolder(TabFolder folder) {
		this.folder = folder;
	}

	public TabItem addTab(String name, String pageUrl) {
		return addTabWithTransformer(name, pageUrl, new TemplateReplacer());
	}
	
	public TabItem addTabWithTransformer(String name, String pageUrl, TemplateReplacer replacer) {
		// Each tab is a TabItem whose control is a Composite with 3-pixel margins, holding a
		// Browser that fills it; the BrowserTab is attached as the item's data.
		TabItem aboutTab = new TabItem(folder, SWT.NULL);
		aboutTab.setText(name);

		Composite composite = new Composite(folder, SWT.NULL);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout tabLayout = new GridLayout();
		tabLayout.marginHeight = 3;
		tabLayout.marginWidth = 3;
		composite.setLayout(tabLayout);

		Browser browser = new Browser(composite, 8);
		browser.setLayoutData(new GridData(GridData.FILL_BOTH));
		aboutTab.setControl(composite);
		
		BrowserTab browserTab = new BrowserTab(this, aboutTab, browser, pageUrl, replacer);
		aboutTab.setData(browserTab);
		tabs.add(browserTab);
		return aboutTab;
	}
	
	public void selectTab(String name) {
		// Pages use the id "licenseAgreement", which is mapped to the tab's visible title. Other
		// names must match a title exactly, and an unknown name leaves the selection unchanged.
		if ("licenseAgreement".equals(name))
			name = "License Agreement";
		TabItem selTab = null;
		for (TabItem tab : folder.getItems()) {
			if (tab.getText().equals(name)) {
				selTab = tab;
				break;
			}
		}
		
		if (selTab != null) {
			folder.setSelection(selTab);
		}
	}

	public void close() {
		// closeQuietly keeps one tab's failure from stopping the rest.
		for (BrowserTab tab : tabs) {
			IOUtils.closeQuietly(tab);
		}
	}
}
