package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.ItemsReplacedEvent;
import com.dalmelix.simulation.events.MultiPlaceConveyorSeqTimeoutEvent;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

/**
 * Konveyor mit mehreren Plätzen. Items werden auf Platz 0 angenommen und schrittweise um einen Platz weitergeschoben; vom
 * letzten Platz ({@link #places}-1) werden sie an den Ausgang übergeben. Die Dauer eines Schritts ergibt sich aus dem Abstand
 * benachbarter Plätze und der Übertragungsgeschwindigkeit.
 */
public class AbstractMultiPlaceConveyor extends AbstractConveyor implements IItemReplacer, IPalletMultiplaceConveyorSeqTimeoutHandler {
  private static final long serialVersionUID = 1L;
  /**
   * The name serves as both tag key and value. Only its presence is checked.
   */
  private static final String WAIT_FOR_NEXT_TAG = "WAIT_FOR_NEXT";

  // Anzahl Plätze
  protected int places;

  // Die Ausrichtung des Multplace-Konveyors. Es gibt "x" oder "y".
  protected String orientation;

  // True, wenn items von links nach rechts transportiert werden, bzw. von oben nach unten.
  protected boolean invert;

  /**
   * Wenn true, wird vor dem Weiterschieben der Items auf Vorgänger und Nachfolger gewartet (siehe {@link #waitForInputs()}).
   */
  protected boolean sequencing;

  /**
   * Anzahl der vorhergehenden Konveyoren, die beim Sequencing auf Belegung geprüft werden. Bei 0 wird stattdessen das
   * Timeout-Sequencing verwendet.
   */
  protected int lookBack;

  /**
   * Wenn größer 0, wird nach jedem Eingang eines Items höchstens diese Zeit auf das nächste Item gewartet.
   */
  protected int waitForNextTimeout = 0;

  // Wenn true, werden Items angenommen, sobald Platz 0 frei ist, und ohne Warten auf weitere Eingänge weitergeschoben.
  protected boolean fragmentation;

  // Gesetzt, solange die Items um einen Platz weitergeschoben werden
  @RuntimeState
  protected transient boolean replacing;

  // Gesetzt während einer bidirektionalen Bewegung
  @RuntimeState
  protected transient boolean bidirectionalMovement;

  public AbstractMultiPlaceConveyor() {
    sizex = 3.6;
    sizey = 1.3;
    sizez = 1.3;
    // The default sizex of 3.6 gives 3 places of 1.2 each.
    places = 3; // Standard mäßig sind es 3 Plätze
    orientation = "x"; // die Ausrichtung ist nach x
    invert = true; // die Ausrichtung des Ladens ist normal ins + hinein
    sequencing = false;
    lookBack = 0;
    fragmentation = false;
  }

  @Override
  public void onLoad() {
    super.onLoad();

    // Fewer than 2 places is replaced by 3 when loading.
    if (places < 2)
      places = 3; // Ist der Wert nicht erlaubt, wird er zurechtgesetzt
    if (orientation == null) // Falls die Ausrichtung nicht definiert ist, doch dafür einsetzen
      orientation = "x";

    // Compass values are converted to "x" or "y", and the size along that axis is multiplied by
    // places. For example, 1.2 with 3 places becomes 3.6. Values already "x" or "y" keep their
    // size.
    if (orientation.equals("north")) { // In Bezug auf x und y gilt: ist die Orientiertung north, ist sie sogleich in y-Ausrichtung
      orientation = "y";
      sizey *= places; // Ausrichtung nach y bedeutet multiplizieren der breite auf der y-Achse
      invert = true; // Laderichtung setzen
    }
    if (orientation.equals("south")) { // In Bezug auf x und y gilt: ist die Orientiertung south, ist sie sogleich in y-Ausrichtung
      orientation = "y";
      sizey *= places; // Ausrichtung nach y bedeutet multiplizieren der breite auf der y-Achse
      invert = false; // Laderichtung setzen
    }

    if (orientation.equals("east")) { // In Bezug auf x und y gilt: ist die Orientiertung east, ist sie sogleich in x-Ausrichtung
      orientation = "x";
      sizex *= places; // Ausrichtung nach x bedeutet multiplizieren der breite auf der x-Achse
      invert = true; // Laderichtung setzen
    }
    if (orientation.equals("west")) { // In Bezug auf x und y gilt: ist die Orientiertung west, ist sie sogleich in x-Ausrichtung
      orientation = "x";
      sizex *= places; // Ausrichtung nach x bedeutet multiplizieren der breite auf der x-Achse
      invert = false; // Laderichtung setzen
    }
  }

  @Override
  public void onAttributesChanged() {
    super.onAttributesChanged();
    setIntegerProperty("places", places, 2, "Multi Place Conveyor");

    setStringProperty("orientation", orientation, new String[] {"x", "y"}, "Multi Place Conveyor");
    setBooleanProperty("invert", invert, "Multi Place Conveyor");
    setBooleanProperty("sequencing", sequencing, "Multi Place Conveyor");
    setIntegerProperty("lookBack", lookBack, 0, "Multi Place Conveyor");
    setIntegerProperty("waitForNext", waitForNextTimeout, 0, "Multi Place Conveyor");
    setBooleanProperty("fragmentation", fragmentation, "Multi Place Conveyor");
  }

  @Override
  public void onPropertiesChanged() {
    places = getIntegerProperty("places");
    orientation = getStringProperty("orientation");
    invert = getBooleanProperty("invert");
    sequencing = getBooleanProperty("sequencing");
    lookBack = getIntegerProperty("lookBack");
    waitForNextTimeout = getIntegerProperty("waitForNext");
    fragmentation = getBooleanProperty("fragmentation");
    super.onPropertiesChanged();
  }

  @Override
  public Object clone() {
    try {
      return (AbstractMultiPlaceConveyor) super.clone();
    } catch (Exception e) {
      // On failure, the error is logged and null is returned, so callers must handle null.
      core.logError(this, "unable to clone entity: " + e.toString(), e);
      return null;
    }
  }

  @Override
  public void onFlipHorizontal() {
    // Only a y-oriented conveyor reverses its loading direction on a horizontal flip.
    if (orientation.equals("y")) { // bei der Ausrichtung y
      invert = !invert; // das Laden invertieren

      onAttributesChanged(); // die Attribute aktualisieren
    }
  }

  @Override
  public void onFlipVertical() {
    // Only an x-oriented conveyor reverses its loading direction on a vertical flip.
    if (orientation.equals("x")) { // bei der Ausrichtung x
      invert = !invert; // das laden invertieren

      onAttributesChanged(); // Attribute aktualisieren
    }
  }

  @Override
  public void onRotateLeft() {
    double oldSizex = sizex; // die Größe nach x speichern
    double oldSizey = sizey; // die Größe nach y speichern
    sizex = oldSizey; // beim linksdrehen wird x und y getauscht
    sizey = oldSizex; // beim linksdrehen wird x und y getauscht

    // Rotating left toggles invert only when leaving x, and rotating right only when leaving y. So
    // a left rotation followed by a right one restores the original direction.
    if (orientation.equals("x")) { // bei der Ausrichtung x
      orientation = "y"; // wird durch links drehen die Ausrichtung nach y
      invert = !invert; // durch die drehen muss die Laderichtung getauscht werden
    } else if (orientation.equals("y")) { // bei der Ausrichtung y
      orientation = "x"; // wird durch links drehen die Ausrichtung nach x
    }

    onAttributesChanged(); // Attribute aktualisieren
  }

  @Override
  public void onRotateRight() {
    double oldSizex = sizex; // die Größe nach x sichern
    double oldSizey = sizey; // die Größe nach y sichern
    sizex = oldSizey; // beim drehen müssen x und y getauscht werden
    sizey = oldSizex; // beim drehen müssen x und y getauscht werden

    if (orientation.equals("x")) { // bei der Ausrichtung nach x
      orientation = "y"; // wird durch rechts drehen Ausrichtung nach y
    } else if (orientation.equals("y")) { // bei der Ausrichtung nach y
      orientation = "x"; // wird durch rechts drehen Ausrichtung nach x
      invert = !invert; // durch die drehen muss die Laderichtung getauscht werden
    }

    onAttributesChanged(); // Attribute aktualisieren
  }

  @Override
  public void onReset() {
    super.onReset();
    replacing = false; // das beladen ist am anfang false
  }

  @Override
  public void onStarted() {
    super.onStarted();
    if (sequencing) {
      Entity next = getInputEntity(0);
      // Registers as an observer on up to lookBack upstream conveyors. It stops at the first
      // non-conveyor, or when the chain loops back to this one.
      for (int i = 0; i < lookBack && (next instanceof AbstractConveyor) && (next != this); next = next.getInputEntity(0), i++) {
        // Der Lookback beachtet nur Konveyoren
        next.addObserver(this);
      }
    }
  }

  @Override
  public void onStartInput(Entity input, Item item) {
    super.onStartInput(input, item);

    // This reduces to "not fragmentation, or place 0 occupied". Without fragmentation, every
    // incoming item starts a shift. With fragmentation, a shift starts only if place 0 is still
    // taken.
    if ((isFragmentation() && (getItem(0) != null)) || !isFragmentation())
      replaceItems(); // Items beladen
  }

  @Override
  public void onInput(Entity input, Item item) {
    // The place tag and replacing flag are set before the base class handles the input, so the
    // item already counts as being on place 0.
    setPlace(item, 0); // das item ist jetzt auf platz 0
    setReplacing(item, false); // das item wird noch nicht weitergeschoben

    // The tag works purely as a flag: while it is present, waitForInputs keeps waiting. The event
    // carries the item, so a timeout that fires after this item has left place 0 is ignored.
    if (waitForNextTimeout > 0) {
      this.setTag(WAIT_FOR_NEXT_TAG, WAIT_FOR_NEXT_TAG);
      MultiPlaceConveyorSeqTimeoutEvent event = new MultiPlaceConveyorSeqTimeoutEvent(core.now() + waitForNextTimeout, this, item);
      core.addEvent(event);
    }

    super.onInput(input, item);

  }

  @Override
  public void onOutput(Entity output, Item item) {
    super.onOutput(output, item);

    delPlace(item); // es ist keine platznummer mehr vorhanden
    delReplacing(item); // die replacing-Markierung wird gelöscht
  }

  protected void bidirectionalMovement() {
    // Does nothing here. isBidirectional is false in this class, so onTrigger never reaches this
    // call.
    return;
  }

  public void replaceItems() {
    replacing = true; // Transport aktiv
    long replaceTime = replacingTime(); // Zeitdauer
    Item last = getItem(places - 1); // letztes item
    Entity output = getOutputEntity(nextOutputPort());

    // The last item is marked first because the loop below relies on that flag to let the item on
    // the second-to-last place follow it. The step takes at least as long as the transfer to the
    // output, so all items arrive together.
    if ((last != null) && (output != null) && (output.readyForInput(this, last))) { // kann das letzte übertragen werden (position
                                                                                    // frei)
      replaceTime = Math.max(replaceTime, transferTime(output, last)); // übertragungszeit wird angepasst

      setReplacing(last, true); // das letzte item wird als weitergeschoben markiert
    }

    // Runs from the second-to-last place down to place 0 so each successor's replacing flag is
    // already set when its predecessor is checked. An item moves only if the next place is empty
    // or is being vacated in this same step, so a whole row of items advances together. Iterating
    // upward would stop every item behind an occupied place.
    for (int i = places - 2; i >= 0; i--) { // vom vorletzten platz bis platz 0
      Item item = getItem(i); // item wird gesucht

      if (item != null) { // es wurde eines gefunden
        Item other = getItem(i + 1); // das nächste item

        if ((other == null) || getReplacing(other)) { // der nächste platz ist frei oder wird frei
          setReplacing(item, true); // dieses item wird auf den nächsten platz geschoben
          item.setMoving(true); // bewegung sowie zeiten und koordinaten können nun gesetzt werden
          item.setMoveStartx(item.getPosx());
          item.setMoveStarty(item.getPosy());
          item.setMoveStartz(item.getPosz());
          item.setMoveStopx(getPlaceOffsetx(i + 1));
          item.setMoveStopy(getPlaceOffsety(i + 1));
          item.setMoveStopz(getPlaceOffsetz(i + 1));
          item.setMoveStartTime(core.now());
          item.setMoveStopTime(core.now() + replaceTime);
        }
      }
    }

    // The hand-over to the output starts only after the remaining items have been given their move
    // targets. The condition is the same one used when marking the last item.
    if ((last != null) && (output != null) && (output.readyForInput(this, last))) // das letzte item wird übergeben
      moveItem(output, last, replaceTime);

    // Positions and place tags change only when this event fires, in onItemsReplaced. Until then,
    // items keep their old place number and only their move data is set.
    ItemsReplacedEvent event = new ItemsReplacedEvent();
    event.setTime(core.now() + replaceTime); // auf aktuelle zeit plus übertragungszeit wird das event gesetzt
    event.setReplacer(this);
    core.addEvent(event);

    triggerInputs(); // da die beladung einige zeit benötigt, muss auch gleich der input getriggert werden
  }

  @Override
  public void onItemsReplaced() {
    replacing = false; // der replacier bewegt sich nicht mehr

    for (Item item : items) { // jedes item
      int place = getPlace(item); // die platznummer

      // Each item flagged in replaceItems moves up exactly one place and snaps to that place's
      // offset. Items whose replacing flag is not set keep their place.
      if ((place < places) && getReplacing(item)) { // es ist noch nicht das letzte und es wird beladen
        item.setPosx(getPlaceOffsetx(place + 1));
        item.setPosy(getPlaceOffsety(place + 1));
        item.setPosz(getPlaceOffsetz(place + 1));
        item.setMoving(false); // damit ist die bewegung beendet
        setReplacing(item, false); // beladen auf false
        setPlace(item, place + 1);
      }
    }

    triggerEntity();
    triggerInputs(); // neues item wird angefordert
    triggerOutputs();
  }

  @Override
  public void onTrigger(Entity from) {
    // Pulls from the input only while the conveyor is idle. Pulling during a shift could place a
    // new item on a place 0 that is still occupied.
    if (!isError() && !inTransfer() && !isReplacing() && !isBidirectionalMovement()) {
      Entity input = getInputEntity(0);
      if (input != null) {
        triggerEntity(input, 0L);
      }
    }
    if (!isError() && hasItem() && !inTransfer()  && ! isReplacing() && isBidirectional() && !isBidirectionalMovement()
        && isBidirectionalMovementPossible()) {
      bidirectionalMovement();
    }
    // Fragmentation skips waitForInputs, so items advance without waiting for further inputs or
    // for the neighbours.
    if (!isError() && hasItem() && !inTransfer() && !isBidirectionalMovement() && !isReplacing() && readyForReplace()
        && (isFragmentation() || !waitForInputs()))
      replaceItems(); // items werden neu beladen
  }

  /**
   * Es wurde der Timeout für die Sequenzierung überschritten. Ist ein Item angegeben, das nicht mehr auf Platz 0 liegt, wird
   * der Timeout ignoriert.
   * 
   * @param item null, wenn kein Item als Auslöser vorliegt, sondern das Event ohne Item.
   */
  @Override
  public void onSequencingTimeoutExceeded(Item item) {
    // A stale timeout, whose item is no longer on place 0, must not clear the flag set by a newer
    // input. A null item or an empty place 0 always clears it.
    if ((item != null && getItem(0) != null && !getItem(0).equals(item)))
      return;

    this.delTag(WAIT_FOR_NEXT_TAG);
    this.triggerEntity();
  }

  /**
   * Prüft, ob mit dem Weiterschieben der Items noch gewartet werden soll.<br>
   * Ist Sequencing aktiv, wird auf belegte Vorgänger-Konveyoren (bis zur Tiefe {@link #lookBack}) oder, ohne Lookback, bis
   * zum Ablauf von {@link #waitForNextTimeout} gewartet; außerdem auf belegte oder nicht bereite Nachfolger. Ohne Sequencing
   * wird gewartet, solange der Vorgänger ein Item ausgeben kann; dieser wird dann getriggert.
   * 
   * @return true, wenn gewartet werden soll
   */
  public boolean waitForInputs() {

    // Ist der Konveyor bereits voll belegt, wird nicht gewartet
    if (items.size() == places) {
      // With all places occupied, no further item can arrive, so waiting would only block the
      // conveyor.
      return false;
    }

    // Liegt auf Platz 0 kein Item, wird nicht gewartet
    if (getItem(0) == null) {
      return false;
    }

    if (isSequencing()) {
      Entity prev = this.getInputEntity(0);
      if (lookBack > 0) {
        // The walk stops at the first predecessor that is not a conveyor, or that is this conveyor
        // in a loop. After that, prev is no longer advanced and the remaining iterations check
        // nothing.
        for (int i = 0; i < lookBack; i++) {

          // Beachte nur Konveyoren, keine anderen Entities
          if ((prev instanceof AbstractConveyor) &&
                  (prev != this)) {

            // Ein nicht gestörter Vorgänger mit Item oder in Übertragung führt zum Warten
            if ((!prev.isError()) &&
                    (prev.hasItem() || prev.inTransfer())) {
              return true;
            }

            prev = prev.getInputEntity(0); // weiter zum nächsten Vorgänger
            continue;
          }
        }
      }

      // Timeout-Sequencing
      else if (waitForNextTimeout > 0) {

        // This path is used only when lookBack is 0. Waiting ends early if the predecessor can
        // output, or if this conveyor is bidirectional. Otherwise it lasts until the timeout event
        // removes the tag.
        prev = this.getInputEntity(0);

        if (prev instanceof AbstractConveyor) {

          if (prev.isError() || prev.hasItem()) {
            boolean readyForOutput = prev.readyForOutput(this, prev.getLastItem());
            // Kann der Vorgänger ausgeben oder ist dieser Konveyor bidirektional, wird das Warten beendet
            if (readyForOutput || isBidirectional()) {
              this.delTag(WAIT_FOR_NEXT_TAG);
              return false; // Also kein Warten
            }
          }

          // Solange der Timeout nicht abgelaufen ist, wird weiter gewartet
          if (this.getTag(WAIT_FOR_NEXT_TAG) != null) {
            return true;
          }
        }
      }
    }

    if (isSequencing()) {

      if (isBidirectional()) {
        return false;
      }

      Entity next = getOutputEntity(0);

      // Nachfolgende Multi-Place-Konveyoren ohne eigenes Sequencing dürfen weder gestört noch belegt noch in Übertragung sein
      for (; (next instanceof AbstractMultiPlaceConveyor) && !((AbstractMultiPlaceConveyor) next).isSequencing() &&
              (next != this); next = next.getOutputEntity(0)) {

        if (next.isError() || next.hasItem() || next.inTransfer()) {
          return true;
        }
      }

      if (next instanceof AbstractConveyor) {
        if (next instanceof AbstractMultiPlaceConveyor) {
          if (next != this)
          {
            // Ein nachfolgender Multi-Place-Konveyor muss fehlerfrei und zum Weiterschieben bereit sein
            if (next.isError()) {
              return true;
            }

            AbstractMultiPlaceConveyor castedNext = (AbstractMultiPlaceConveyor) next;
            // A sequencing multi-place successor only needs to be able to shift. It may still hold
            // items.
            if (!castedNext.readyForReplace()) {
              return true;
            }
          }
        }

        else if (next != this) {
          if (next.isError() || next.hasItem() || next.inTransfer()) {
            return true;
          }
        }

      }
    }

    // Ohne Sequencing: kann der Vorgänger ein Item ausgeben, wird er getriggert und gewartet
    if (!isSequencing()) {
      Entity prev = this.getInputEntity(0);
      // Without sequencing, a predecessor that can deliver is triggered, and the shift is
      // postponed until its item has arrived.
      if (prev != null && prev != this && prev.readyForOutput(this, prev.getFirstItem()))
      {
        prev.triggerEntity();
        return true;
      }
    }

    return false;
  }

  /**
   * Gibt an, ob die Items weitergeschoben werden können. Ohne Fragmentierung muss der letzte Platz frei sein oder dessen Item
   * an den Ausgang übergeben werden können.
   * 
   * @return true, wenn weitergeschoben werden kann
   */
  public boolean readyForReplace() {

    // Ohne Fragmentierung: letzter Platz frei oder Ausgang bereit
    if (!isFragmentation() &&
            !isError() &&
            !inTransfer() &&
            !isReplacing()) {

      Item item = getItem(this.places - 1);
      Entity output = getOutputEntity(nextOutputPort());

      // Without fragmentation, the last place must be empty or its item must be accepted by the
      // output. With fragmentation, the output is ignored, and in replaceItems the last item
      // simply stays while free places are filled.
      if ((item == null) || (output != null && output.readyForInput(this, item))) {
        return true;
      }
    }

    if (isFragmentation() &&
            !isError() &&
            !inInputTransfer() && // kein Eingang in Übertragung
            !isReplacing()) {

      return true;
    }

    return false;
  }

  @Override
  public boolean readyForInput(Entity input, Item item) {

    if (!isFragmentation() &&
            !isError() &&
            !hasItem(item) &&
            !item.isMoving() &&
            !inTransfer() &&
            !isReplacing() &&
            (getItems().size() < places) &&
            ((waitForNextTimeout == 0) || getItem(places - 1) == null)) // mit Timeout muss der letzte Platz frei sein

    {
      return true;
    }

    if (isFragmentation() &&
            !isError() &&
            !hasItem(item) &&
            !item.isMoving() &&
            !inInputTransfer() && // kein Eingang in Übertragung
            getItem(0) == null) // Platz 0 muss frei sein
    {
      return true;
    }

    return false;
  }

  @Override
  public boolean readyForOutput(Entity output, Item item) {
    // Only the item on the last place can leave, and only through the port returned by
    // nextOutputPort. A null output skips the port check.
    if (!isError() && hasItem(item) && !item.isMoving() && !inTransfer() && !isReplacing() && getItem(places - 1) == item
            && (output == null || getOutputPort(output) == nextOutputPort())) {
      return true;
    }

    return false;
  }

  @Override
  public int nextOutputPort() {
    // -1 means no port, so getOutputEntity(nextOutputPort()) is asked for port -1 whenever the
    // last place is empty.
    if (getItem(places - 1) != null)
      return 0; // Das Item verlässt von der letzten Schicht den "Conveyor"
    else
      return -1; // es gibt keine Ausgabe
  }

  public long replacingTime() {
    double distance = 0.0; // die fahrstrecke
    if (orientation.equals("x")) { // bei der Ausrichtung nach x
      distance = sizex / places; // ist die Strecke die breite durch anzahl an Plätze
    } else if (orientation.equals("y")) {// bei der Ausrichtung nach y
      distance = sizey / places; // ist die Strecke die breite durch anzahl an Plätze
    }

    // The distance is one place's width, for example 3.6 / 3 = 1.2, and 1.2 * 1000 / 0.5 = 2400.
    // With an orientation other than x or y, the distance is 0.
    long time = (long) (distance * 1000 / transferSpeed); // die übertragungszeit ist strecke durch geschwindigkeit

    if (getOutputEntity(0) != null)
      return Math.max(time, getOutputEntity(0).getMinimumInputTransferTime());
    else
      return time;
  }

  /**
   * Setzt den Platz des Items. Platz 0 ist der Eingangsplatz, {@link #places}-1 der Ausgangsplatz.
   * 
   * @param item
   * @param place
   */
  public void setPlace(Item item, int place) {
    item.setTag("place", place);
  }

  /**
   * Markiert, ob das Item gerade auf einen neuen Platz befördert wird.
   * 
   * @param item
   * @param replacing
   */
  public void setReplacing(Item item, boolean replacing) {
    item.setTag("replacing", replacing);
  }

  /**
   * Gibt den Platz zurück, auf dem das Item gelegen ist. -1 bedeutet, das Item ist an keinem Platz. Platz 0 ist der
   * Eingangsplatz.
   * 
   * @param item
   * @return
   */
  public int getPlace(Item item) {
    // Items without a place tag report -1, so getItem(-1) returns an untagged item of this
    // conveyor.
    Integer result = (Integer) item.getTag("place");
    if (result != null)
      return result;
    return -1;
  }

  /**
   * Gibt an, ob das Item bereits auf einen neuen Platz befördert wird.
   * 
   * @param item
   * @return
   */
  public boolean getReplacing(Item item) {
    Boolean result = (Boolean) item.getTag("replacing");
    if (result != null)
      return result;
    return false;
  }

  public void delPlace(Item item) {
    item.delTag("place");
  }

  public void delReplacing(Item item) {
    item.delTag("replacing");
  }

  /**
   * Gibt das Item des internen Platzes <code>place</code> zurück. Liegt kein Item auf dem Platz, <code>null</code>
   * 
   * @param place
   * @return
   */
  public Item getItem(int place) {
    // A linear search that returns the first item with that place number, or null if none has it.
    for (Item item : items) {
      int _place = getPlace(item);
      if (_place == place) {
        return item;
      }
    }
    return null;
  }

  @Override
  public double getInputOffsetx(Entity input, Item item) {
    return getPlaceOffsetx(0); // Versatz des Eingangsplatzes
  }

  @Override
  public double getInputOffsety(Entity input, Item item) {
    return getPlaceOffsety(0); // Versatz des Eingangsplatzes
  }

  @Override
  public double getInputOffsetz(Entity input, Item item) {
    return getPlaceOffsetz(0); // Versatz des Eingangsplatzes
  }

  /**
   * Gibt die Position auf der x-Achse für den Platz <code>place</code>, relativ zur Position des Konveyors selbst, zurück. Ist
   * die Orientierung nicht x, wird 0 zurückgegeben.
   * 
   * @param place
   * @return
   */
  public double getPlaceOffsetx(int place) {

    double resolution = sizex / places; // die auflösung auf maß der gesamtkonstruktion durch anzahl an plätze

    // Ist die Richtung nach +, ist der erste Platz im -, alle anderen mit Auflösung dahinter
    if (orientation.equals("x")) {

      if (invert) {
        // Example with sizex 3.6 and 3 places: the resolution is 1.2. Inverted gives -1.2, 0, 1.2
        // for places 0..2, so place 0 is at the negative end. Not inverted gives 1.2, 0, -1.2.
        return resolution / 2.0 + (-sizex / 2.0) + ((place) * resolution);

      } else {

        return -(resolution / 2.0) + (sizex / 2.0) - ((place) * resolution);
      }
    } else {
      return 0;
    }
  }

  /**
   * Gibt die Position auf der y-Achse für den Platz <code>place</code>, relativ zur Position des Konveyors selbst, zurück. Ist
   * die Orientierung nicht y, wird 0 zurückgegeben.
   * 
   * @param place
   * @return
   */
  public double getPlaceOffsety(int place) {
    double resolution = sizey / places;

    // Ist die Richtung nach +, ist der erste Platz im -, alle anderen mit Auflösung dahinter
    if (orientation.equals("y")) {

      if (invert) {
        return resolution / 2.0 + -sizey / 2.0 + (place * resolution);

      } else {
        // "- -sizey / 2.0" adds half the size, which is the same formula as in the x case.
        return -(resolution / 2.0) - -sizey / 2.0 - (place * resolution);

      }
    } else {
      return 0;
    }
  }

  /**
   * Gibt an, ob auf dem letzten Platz ein Item liegt
   * 
   * @return
   */
  public boolean hasItemAtLastPlace() {

    return getItem(places - 1) != null;
  }

  /**
   * Gibt die Position auf der z-Achse für den Platz <code>place</code>, relativ zur Position des Konveyors selbst, zurück. Es
   * wird immer 0 zurückgegeben.
   * 
   * @param place
   * @return
   */
  public double getPlaceOffsetz(int place) {
    return 0;
  }

  @Override
  public boolean readyForExternalInput(Item item) {

    return (getItem(0) == null && !inTransfer() && !isReplacing());
  }

  @Override
  public boolean readyForExternalOutput(Item item) {
    return (hasItem(item) && !inTransfer() && !isReplacing());
  }

  private boolean isBidirectionalMovementPossible() {
    // Needs place 0 free while other places still hold items.
    return this.getItem(0) == null && hasItem() && isBidirectinalInputPossible();
  }

  /** Returns true, if there is at least one possible input, which can deliver items or is in transport */
  private boolean isBidirectinalInputPossible() {
    // Because && binds tighter than ||, this matches an input that holds an item, or an empty
    // input that is receiving an item and has exactly one output.
    return getInputs().stream().filter((e) -> e.hasItem() || !e.hasItem() && e.inInputTransfer() && e.getOutputs().size() == 1)
        .findAny()
        .isPresent();
  }

  @Override
  public void onDraw(Graphics g, Viewport viewport) {
    drawPolygon(g, viewport);

    onPlacesDraw(g, viewport);

    if (viewport.showDetails(core)) {
      onDetailsDraw(g, viewport);
    }
  }

  public void onPlacesDraw(Graphics g, Viewport viewport) {
    Color color = g.getColor();

    if (core.isVisuMode()) {
      int alpha = 116;
      // The mask keeps the RGB bits and the alpha goes into the top byte. 116 << 24 does not
      // overlap the masked color, so adding them equals a bitwise or.
      g.setColor(new Color((core.linkColor.getRGB() & 0x00FFFFFF) + (alpha << 24), true));
    } else {
      g.setColor(core.linkColor);
    }

    if (orientation.equals("x")) {
      double offx = sizex / places / 2.0;
      offx = invert ? offx : -offx;
      double offy = sizey / 2.0;

      // Draws places - 1 separators, each half a place's width past its place in the loading
      // direction, between that place and the next.
      for (int i = 0; i < places - 1; i++) {
        double x = getPlaceOffsetx(i) + offx;
        double y = getPlaceOffsety(i);

        drawRotatedLine(g, viewport, x, y - offy, x, y + offy);
      }
    } else {
      double offx = sizex / 2.0;
      double offy = sizey / places / 2.0;
      offy = invert ? offy : -offy;

      for (int i = 0; i < places - 1; i++) {
        double x = getPlaceOffsetx(i);
        double y = getPlaceOffsety(i) + offy;

        drawRotatedLine(g, viewport, x - offx, y, x + offx, y);
      }
    }

    g.setColor(color);
  }

  /**
   * Gibt an, ob neben der Alias-ID auch die ID des Entities gezeichnet werden soll.<br>
   * Das ist standardmäßig deaktiviert.
   * @return false
   */
  public boolean isDrawId() {
    return false;
  }

  public void onDetailsDraw(Graphics g, Viewport viewport) {
    FontMetrics metrics = g.getFontMetrics();
    g.setColor(this.getTextColor());

    // ID und Alias-ID zeichnen
    if (isDrawId()) {
      drawRotatedString(g, getId(), 0, 4, 14);
      drawRotatedString(g, getAliasId(), 0, 4, 28);
    } else {
      drawRotatedString(g, getAliasId(), 0, 4, 14);
    }

    g.setColor(core.linkColor);

    double ox = getInterpolatedPosx();
    double oy = getInterpolatedPosy();

    // Platznummern zeichnen
    for (int i = 0; i < places; i++) {
      double x = ox + getPlaceOffsetx(i);
      double y = oy + getPlaceOffsety(i);
      int px = viewport.transformXToViewport(MathUtils.rotateX(x, y, ox, oy, rotation));
      int py = viewport.transformYToViewport(MathUtils.rotateY(x, y, ox, oy, rotation));
      String details = Integer.toString(i);
      // Centres the place number on the place: half the text width to the left, and ascent minus
      // half the height downward.
      px -= metrics.stringWidth(details) / 2;
      py = py - metrics.getHeight() / 2 + metrics.getAscent();

      g.drawString(details, px, py);
    }
  }

  @Override
  public Point getConnectionPoint(Viewport viewport, boolean input) {
    double px1 = getInterpolatedPosx();
    double py1 = getInterpolatedPosy();

    // Inputs connect at place 0 and outputs at the last place, rotated with the conveyor.
    int place = input ? 0 : (places - 1);

    px1 += MathUtils.rotateX(getPlaceOffsetx(place), getPlaceOffsety(place), 0, 0, rotation);
    py1 += MathUtils.rotateY(getPlaceOffsetx(place), getPlaceOffsety(place), 0, 0, rotation);

    int x1 = viewport.transformXToViewport(px1);
    int y1 = viewport.transformYToViewport(py1);

    return new Point(x1, y1);
  }

  public int getPlaces() {
    return places;
  }

  public void setPlaces(int places) {
    this.places = places;
  }

  public String getOrientation() {
    return orientation;
  }

  public void setOrientation(String orientation) {
    this.orientation = orientation;
  }

  public boolean isInvert() {
    return invert;
  }

  public void setInvert(boolean invert) {
    this.invert = invert;
  }

  public boolean isSequencing() {
    return sequencing;
  }

  public void setSequencing(boolean sequencing) {
    this.sequencing = sequencing;
  }

  public int getLookBack() {
    return lookBack;
  }

  public void setLookBack(int lookBack) {
    this.lookBack = lookBack;
  }

  public boolean isFragmentation() {
    return this.fragmentation;
  }

  public void setFragmentation(boolean fragmentation) {
    this.fragmentation = fragmentation;
  }

  public boolean isReplacing() {
    return replacing;
  }

  public void setReplacing(boolean replacing) {
    this.replacing = replacing;
  }

  public boolean isBidirectional() {
    return false;
  }

  public boolean isBidirectionalMovement() {
    return bidirectionalMovement;
  }

  @Override
  public void onBidirectionalMovementFinsihed(int offset) {
    throw new UnsupportedOperationException();
  }

}
