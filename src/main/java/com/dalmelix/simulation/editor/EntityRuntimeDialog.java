package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.core.Entity;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.Timer;

/**
 * Non-modal runtime view of one entity; subclasses fill the tabs in onCreate, onPrepare and
 * onUpdate.
 */
public class EntityRuntimeDialog extends JDialog
	{
	private static final long serialVersionUID = 1L;

  protected JTabbedPane 	tabbedPane;
  
  protected Animation 		animation;
  
  protected Entity 				entity;
  
  protected Timer					timer;
  
  public EntityRuntimeDialog(JFrame p_owner)
    {
    super(p_owner,false);
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setSize(600,480);
    setLocationRelativeTo(null);
    setLayout(new BorderLayout());
    tabbedPane=new JTabbedPane();
    tabbedPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    // Window close and Escape both go through setVisible(false), so the timer is stopped, the
    // animation notified and the dialog disposed either way.
    addWindowListener(new WindowAdapter()
      {
      @Override
			public void windowClosing(WindowEvent e)
        { setVisible(false); }
      });
    getRootPane().registerKeyboardAction(new ActionListener()
			{
      @Override
			public void actionPerformed(ActionEvent e)
        { setVisible(false); }
      },KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),JComponent.WHEN_IN_FOCUSED_WINDOW);
    getContentPane().add(tabbedPane,BorderLayout.CENTER);
    // Runs inside the superclass constructor, before any subclass field initializers, so an
    // override cannot rely on its own fields yet.
    onCreate();
    }
  
  public void stopTimer()
  	{
  	if(timer!=null)
  		if(timer.isRunning())
  			timer.stop();
  	// Dropping the reference makes the next start build a new timer.
  	timer=null;
  	}

  /**
   * The parameter is the delay in ms between updates. A running timer is stopped and restarted
   * with the new delay instead of being replaced.
   */
  public void startTimer(int p_frequency)
  	{
  	if(timer==null)
  		{
  		timer=new Timer(p_frequency,new ActionListener()
				{
  			@Override
				public void actionPerformed(ActionEvent e)
  				{
  			  // Ticks are ignored while the dialog is hidden.
  			  if(isVisible())
  			  	onUpdate();
  				}
  			});
  		}
  	else
  		{
  		timer.stop();
  		timer.setDelay(p_frequency);
  		}
  	timer.start();
  	}
  
  /**
   * Falls p_frequency>0 wird eine automatische Aktualisierung der Daten im Swing-Control eingestellt.
   * Bei p_frequency<=0 wird die automatische Aktualisierung ausgeschaltet.
   * <br><br>
   * @param p_frequency				Aktualisierungsfrequenz in ms
   */
  public void setAutoRefresh(int p_frequency)
  	{
  	if(p_frequency<=0)
  		stopTimer();
  	else
  		startTimer(p_frequency);					
  	}

  public void setVisible(boolean b)
    { 
    super.setVisible(b);
    if(!b)
      {
      onCloseWindow();
      dispose();
      }
    }
  
  /**
   * Wird bei Schließen des Runtime-Dialogs aufgerufen
   */
  public void onCloseWindow()
  	{
  	stopTimer();
  	if(animation!=null)
  		animation.closeRuntimeDialog(this);
  	}

  /**
   * Oeffnet den Dialog fuer das zu bearbeitende Objekt
   *  <br><br>
   * @param p_animation				Animation
   * @param p_object					zu testendes Objekt
   */
  public void show(Animation p_animation,Entity p_object)
    {
    // Both fields are set before onPrepare, so overrides can already use getEntity and
    // getAnimation.
    animation=p_animation; entity=p_object;
    onPrepare(p_object);
    tabbedPane.requestFocusInWindow();
    setVisible(true);
    }
  
  /**
   * Wird nach der Initialisierung bzw. vor Oeffnung des Swing-Controls aufgerufen
   */
  public void onCreate()
  	{}

  /**
   * Wird zur Aktualisierung des Swing-Controls aufgerufen (nur falls autoRefresh aktiviert wurde)
   */
  public void onUpdate()
  	{}

  /**
	 * Diese Methode wird aufgerufen, bevor der Dialog fuer die als Parameter uebergebene Entity sichtbar geschaltet wird.
	 * <br><br>
	 * @param p_entityTemplate	Entity
	 */
	public void onPrepare(Entity p_entityTemplate)
		{
		// The entity must not be null.
		setTitle(p_entityTemplate.getId());
		}

	/**
	 * @return Entity
	 */
	public Entity getEntity()
  	{
		return entity;
  	}
	
	/**
	 * @return Animation
	 */
	public Animation getAnimation()
  	{
		return animation;
  	}
	
  @Override
	public String toString()
  	{
  	if(entity==null)
  		return getClass().getSimpleName();
  	else
  		return getClass().getSimpleName()+"["+entity.getId()+"]";
  	}
  
	}
