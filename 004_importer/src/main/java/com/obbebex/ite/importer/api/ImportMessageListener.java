package com.obbebex.ite.importer.api;

/**
 * Callback that receives import messages once registered on an ImportMessageSource.
 */
public interface ImportMessageListener {

  /**
   * Handle the new message.
   * @param importMessage The new message.
   */
  void handle(ImportMessage importMessage);
}
