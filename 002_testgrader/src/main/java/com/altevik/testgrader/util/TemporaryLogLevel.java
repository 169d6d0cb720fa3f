/*
 * Temporarily reconfigures a logback logger and restores it on close, fitting a try-with-resources
 * block. The constructor saves the level, additivity and appenders. It then sets the new level,
 * stops forwarding to parent loggers and detaches its own appenders. close puts all three back.
 */
package com.altevik.testgrader.util;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;

import java.io.Closeable;
import java.util.List;

import org.apache.commons.collections4.IteratorUtils;
import org.slf4j.LoggerFactory;

// 用于改变日志级别。
public final class TemporaryLogLevel implements Closeable {

  private final Logger logger;
  private final Level savedLevel;
  private final boolean savedAdditive;
  private final List<Appender<ILoggingEvent>> savedAppenders;

  // 改变日志级别。
  public TemporaryLogLevel(String loggerName, Level level) {
    this.logger = (Logger) LoggerFactory.getLogger(loggerName);
    this.savedLevel = logger.getLevel();
    this.savedAdditive = logger.isAdditive();
    this.savedAppenders = IteratorUtils.toList(logger.iteratorForAppenders());
    logger.setLevel(level);
    logger.setAdditive(false);
    for (final Appender<ILoggingEvent> appender : savedAppenders) {
      logger.detachAppender(appender);
    }
  }

  @Override
  public void close() {
    // A saved null level means the level was inherited, and setting null again restores that
    // inheritance.
    logger.setLevel(savedLevel);
    logger.setAdditive(savedAdditive);
    for (final Appender<ILoggingEvent> appender : savedAppenders) {
      logger.addAppender(appender);
    }
  }
}
