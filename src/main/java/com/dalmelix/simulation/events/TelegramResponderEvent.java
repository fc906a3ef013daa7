/*
 * Schedules delivery of an NGKP telegram to a TelegramResponder. The responder and the telegram
 * are bound by the constructor or the setters, and onEvent hands the telegram to
 * handleTelegramResponse.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.TelegramResponder;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;

public class TelegramResponderEvent extends Event
{
  private static final long serialVersionUID = 1L;

  /**
   * Must be set before the event fires, because onEvent dereferences it without a check; the
   * telegram itself is passed on even if null.
   */
  protected TelegramResponder responder;

  protected NGKPTelegram telegram;
  
  public TelegramResponderEvent()
  {
  }
  
  public TelegramResponderEvent(long time, TelegramResponder responder, NGKPTelegram telegram)
  {
    super(time);
    this.responder = responder;
    this.telegram = telegram;
  }
  
  /* 
   * (non-Javadoc)
   * @see com.dalmelix.simulation.core.Event#onEvent()
   */
  @Override
  public void onEvent()
  {
    this.responder.handleTelegramResponse(this.telegram);
  }

  public NGKPTelegram getTelegram()
  {
    return telegram;
  }

  public void setTelegram(NGKPTelegram telegram)
  {
    this.telegram = telegram;
  }

  public TelegramResponder getResponder()
  {
    return responder;
  }
  
  public void setResponder(TelegramResponder responder)
  {
    this.responder = responder;
  }
}
