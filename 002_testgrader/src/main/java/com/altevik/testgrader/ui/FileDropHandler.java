/*
 * Registers the main window shell as a file drop target and sorts each drop. A Gyt file is opened
 * at once, while image files and PDFs that ExamUtils rejects with UiIOException are gathered for
 * grading, and any other file is reported. Files that cannot be processed are listed in one
 * dialog, and then the gathered images are posted on the event bus as a FileListHolder.
 */
package com.altevik.testgrader.ui;

import com.google.common.collect.Lists;
import com.altevik.testgrader.file.FileHelper;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.dialog.MessageBuilder;
import com.altevik.testgrader.ui.dialog.MessageDialog2;
import com.altevik.testgrader.ui.events.EventBusProvider;
import com.altevik.testgrader.ui.events.FileListHolder;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileDropHandler {

  private static final Logger log = LoggerFactory.getLogger(FileDropHandler.class);
  
  public FileDropHandler() {
    
    Shell shell = MainWindow.getShell();
    // Only copy drops and the file transfer type are registered, so event.data in drop is the
    // array of dropped paths.
    final DropTarget dropTarget = new DropTarget(shell, DND.DROP_COPY);
    dropTarget.setTransfer(new Transfer[]{ FileTransfer.getInstance()});
    
    dropTarget.addDropListener(new DropTargetAdapter() {

      @Override
      public void dragEnter(DropTargetEvent event) {
        // Forcing copy here and on operation change keeps the drop allowed whatever modifier keys
        // the user holds.
        event.detail = DND.DROP_COPY;
      }

      @Override
      public void dragOperationChanged(DropTargetEvent event) {
        event.detail = DND.DROP_COPY;
      }

      @Override
      public void drop(DropTargetEvent event) {
        log.debug(event.toString());
        FileTransfer fileTransfer = FileTransfer.getInstance();
        if (fileTransfer.isSupportedType(event.currentDataType)) {
          
          String[] sourceFiles = (String[]) event.data;
          if (sourceFiles == null || sourceFiles.length == 0) {
            return;
          }

          List<File> images = Lists.newArrayList();
          List<File> setups = Lists.newArrayList();
          
          for (String f : sourceFiles) {
            File file = new File(f);
            // Paths that no longer exist are skipped without being reported.
            if (!file.exists()) {
              continue;
            }
            if (FileHelper.isGytFile(file)) {
              MainWindow.getInstance().openFile(file.getAbsolutePath());
              // Returning here abandons every other file in the same drop, including images
              // already gathered, and shows no dialog.
              return;
            }
            if (FileHelper.isImageFile(file)) {
              images.add(file);
              continue;
            }
            
            if (FileHelper.isPdfFile(file)) {
              try {
                ExamUtils.loadPdf(file);
                if (MainWindow.getInstance().getSaveAgent().isEnabled()
                    && ExamUtils.needsRefresh(file)) {
                  MainWindow.getInstance().updateTitle();
                }
              } catch (UiIOException e) {
                // Not an exam file; handle it like the dropped image files.
                images.add(file);
              } catch (IOException e) {
                // Other read failures put the PDF on the list of files that could not be
                // processed.
                setups.add(file);
              }
              continue;
            }

            // A file that is neither Gyt, image nor PDF is reported as unprocessable.
            setups.add(file);
          }

          if (!setups.isEmpty()){
            MessageBuilder mb = new MessageBuilder("Unable to process the following file(s):\n\n");
            for (File f : setups) {
              mb.append((Object) " \u2022 ").append((Object) f.toString()).append((Object) "\n");
            }
            new MessageDialog2()
              .setTitle("Unable to Load Files")
              .cancelMessage(mb.build())
              .show();
          }
          
          if (!images.isEmpty()) {
            EventBusProvider.getEventBus().post(new FileListHolder(images));          
          }
        }            
      }
    });
    
  }
}
