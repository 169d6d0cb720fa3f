package com.altevik.testgrader.ui.grading;

import com.altevik.testgrader.ui.MainWindow;
import com.altevik.testgrader.ui.TabPage;
import com.altevik.testgrader.ui.events.EventBusProvider;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;

/**
 * Shared by the tab tests: one display on the test thread, a shell that stands as the program's
 * main shell (message boxes open on it), and ways to answer modal dialogs from inside their loops.
 */
public final class TabTestSupport {

  public static Display display() {
    Display display = Display.getCurrent();
    return display != null ? display : new Display();
  }

  /** A new main shell with a tab folder, once the work that earlier tests left queued has run. */
  public static TabFolder tabFolder() throws Exception {
    settle(1000);
    Shell shell = new Shell(display());
    shell.setLayout(new FillLayout());
    shell.setSize(1100, 800);
    FieldUtils.writeField(MainWindow.getInstance(), "mainShell", shell, true);
    TabFolder folder = new TabFolder(shell, SWT.NONE);
    shell.open();
    return folder;
  }

  /** Takes the pages off the event bus and closes their shell, so later tests do not reach them. */
  public static void close(TabPage... pages) {
    for (TabPage page : pages) {
      EventBusProvider.getEventBus().unregister(page);
      page.getShell().dispose();
    }
  }

  /** Runs the action on the UI thread once the next modal loop (dialog or message box) is up. */
  public static void later(int millis, Runnable action) {
    display().timerExec(millis, action);
  }

  /** Runs the action, closing with Escape every message box it opens on the way (warnings, reports). */
  public static <T> T dismissingBoxes(java.util.concurrent.Callable<T> action) throws Exception {
    boolean[] running = {true};
    later(1000, new Runnable() {
      @Override
      public void run() {
        if (!running[0]) return;
        typeKeys(String.valueOf(SWT.ESC));
        later(1000, this);
      }
    });
    try {
      return action.call();
    } finally {
      running[0] = false;
    }
  }

  /**
   * Dispatches events for a while, closing the message boxes that worker threads still have queued,
   * so that none of them opens inside a later test.
   */
  public static void settle(long millis) throws Exception {
    dismissingBoxes(() -> {
      long end = System.currentTimeMillis() + millis;
      while (System.currentTimeMillis() < end) {
        try {
          if (!display().readAndDispatch()) Thread.sleep(10);
        } catch (SWTException e) {
          // work left by a test whose widgets are gone
        }
      }
      return null;
    });
  }

  /** Types keys into whatever has the keyboard focus, for example a native message or file box. */
  public static void typeKeys(String text) {
    for (char c : text.toCharArray()) {
      postKey(c, c == SWT.ESC || c == SWT.CR ? c : 0);
    }
  }

  private static void postKey(char c, int keyCode) {
    for (int type : new int[] {SWT.KeyDown, SWT.KeyUp}) {
      Event e = new Event();
      e.type = type;
      e.character = c;
      e.keyCode = keyCode;
      display().post(e);
    }
  }

  /** Runs the action on the window of the given class once it is open (within ten seconds). */
  public static <T> void whenOpen(Class<T> type, java.util.function.Consumer<T> action) {
    long end = System.currentTimeMillis() + 10000;
    later(200, new Runnable() {
      @Override
      public void run() {
        T window = findWindow(type);
        if (window != null) {
          action.accept(window);
        } else if (System.currentTimeMillis() < end) {
          later(200, this);
        }
      }
    });
  }

  /** The open JFace window of the given class, or null. */
  public static <T> T findWindow(Class<T> type) {
    for (Shell shell : display().getShells()) {
      if (!shell.isDisposed() && type.isInstance(shell.getData())) {
        return type.cast(shell.getData());
      }
    }
    return null;
  }

  public static Shell shellOf(Object window) {
    for (Shell shell : display().getShells()) {
      if (shell.getData() == window) return shell;
    }
    return null;
  }

  /** Presses OK; a dialog that stays open (it refused the input) is closed, so the test fails instead of hanging. */
  public static void ok(Window window) {
    press(window.getShell(), "OK");
    if (window.getShell() != null && !window.getShell().isDisposed()) window.close();
  }

  /** Selects the button whose label, without mnemonics and padding, equals the given text. */
  public static void press(Composite parent, String label) {
    Button button = find(parent, label);
    if (button == null) throw new IllegalStateException("No button " + label);
    if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) button.setSelection(!button.getSelection());
    button.notifyListeners(SWT.Selection, new Event());
  }

  private static Button find(Composite parent, String label) {
    for (Control c : parent.getChildren()) {
      if (c instanceof Button && ((Button) c).getText().replace("&", "").trim().equals(label)) return (Button) c;
      if (c instanceof Composite) {
        Button b = find((Composite) c, label);
        if (b != null) return b;
      }
    }
    return null;
  }

  /** The text field that follows the label with the given text, mnemonics left out. */
  public static Text textAfter(Composite parent, String label) {
    Control[] children = parent.getChildren();
    for (int i = 0; i < children.length; i++) {
      Control c = children[i];
      if (c instanceof Label && ((Label) c).getText().replace("&", "").trim().equals(label)) {
        for (int j = i + 1; j < children.length; j++) {
          if (children[j] instanceof Text) return (Text) children[j];
        }
      }
      if (c instanceof Composite) {
        Text t = textAfter((Composite) c, label);
        if (t != null) return t;
      }
    }
    return null;
  }

  public static <T extends Control> T first(Composite parent, Class<T> type) {
    for (Control c : parent.getChildren()) {
      if (type.isInstance(c)) return type.cast(c);
      if (c instanceof Composite) {
        T t = first((Composite) c, type);
        if (t != null) return t;
      }
    }
    return null;
  }

  /** Dispatches UI events until the condition holds or the time runs out. */
  public static boolean waitFor(long millis, java.util.function.BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + millis;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) return false;
      if (!display().readAndDispatch()) Thread.sleep(10);
    }
    return true;
  }
}
