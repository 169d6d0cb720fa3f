/*
 * Opens a URL in the system browser through java.awt.Desktop and wires SWT Link widgets to do so
 * when clicked.
 */
package com.altevik.testgrader.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Link;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// 打开默认浏览器。
public class BrowserLauncher {

  private static final Logger log = LoggerFactory.getLogger(BrowserLauncher.class);

  /**
   * Throws URISyntaxException for a malformed URL and IOException when the browser cannot be
   * started.
   */
  @SneakyThrows
  public static void openInBrowser(String url) throws IOException, URISyntaxException {
    // A blank URL, a platform without desktop support or one without the BROWSE action each return
    // silently with nothing opened.
    if (StringUtils.isBlank(url)) {
      return;
    }

    if (!Desktop.isDesktopSupported()) {
      return;
    }
    Desktop desktop = Desktop.getDesktop();
    if (!desktop.isSupported(Desktop.Action.BROWSE)) {
      return;
    }

    URI uri = new URI(url);
    desktop.browse(uri);
  }

  /**
   * The listener passes the event's text, which for an SWT Link is the clicked anchor's href. It
   * logs any failure rather than letting it reach the SWT event loop.
   */
  public static void bindLink(Link link) {
    link.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent event) {
        try {
          openInBrowser(event.text);
        } catch (Exception ex) {
          log.error("Failed to open default browser.", ex);
        }
      }
    });
  }
}
