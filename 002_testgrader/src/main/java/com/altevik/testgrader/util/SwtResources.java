/*
 * Manages SWT resource lifetimes. It disposes resources only while live and ties an image or font
 * to its widget's disposal. It caches Color objects by RGB, so each color is created once on the
 * main window's display and disposed with it.
 */
package com.altevik.testgrader.util;

import com.altevik.testgrader.ui.MainWindow;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Control;

// Swt资源。
public final class SwtResources {

  // RGB颜色缓存。
  private static Map<RGB, Color> colorCache = new HashMap<>();

  public static void disposeQuietly(Resource resource) {
    if (resource != null && !resource.isDisposed()) {
      resource.dispose();
    }
  }

  public static void disposeImageWithLabel(final CLabel label) {
    label.addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(DisposeEvent event) {
        // The image is read when the label is disposed, so whatever image the label holds last is
        // the one freed.
        disposeQuietly(label.getImage());
      }
    });
  }

  public static void disposeFontWithControl(final Control control) {
    if (control == null) {
      return;
    }
    control.addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(DisposeEvent event) {
        disposeQuietly(control.getFont());
      }
    });
  }

  // 获得RGB颜色。
  public static Color getColor(int r, int g, int b) {
    // 从缓存中获得RGB颜色值，如果获得到直接返回，没获取到，新建。
    RGB rgb = new RGB(r, g, b);
    Color color = colorCache.get(rgb);
    if (color == null) {
      // The cache is empty only before the first color is created, so the display callback is
      // registered on that first creation.
      if (colorCache.isEmpty()) {
        synchronized (colorCache) {
          // 显示器销毁时释放所有缓存的颜色。
          MainWindow.getDisplay().disposeExec(new Runnable() {
            @Override
            public void run() {
              for (Color color : colorCache.values()) {
                // 清除颜色。
                color.dispose();
              }
            }
          });
        }
      }
      // 获取公共显示器并新建颜色，显示器销毁时由上面注册的回调释放。
      color = new Color(MainWindow.getDisplay(), r, g, b);
      colorCache.put(rgb, color);
    }
    return color;
  }

}
