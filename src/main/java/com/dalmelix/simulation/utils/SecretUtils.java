/*
 * Supplies hidden effects for the editor: two timed animations, batches of mock error dialogs, a
 * fake transfer dialog with a progress bar, random relabeling of a component tree, and a reskin of
 * the editor's logo and status panels. The two animations share static start timestamps. A caller
 * starts one, polls the matching is...Started method each frame and, while it returns true, paints
 * with drawAlien or drawMatrix, scheduling the next frame with invokeRepainter. A timestamp of 0
 * means idle, and each poll method resets its timestamp to 0 once ten seconds have passed.
 * showAcxMessages starts its own thread and hands each dialog to the event queue; the other
 * methods build or change Swing components in the calling thread.
 */
package com.dalmelix.simulation.utils;

import com.dalmelix.simulation.editor.Editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * Things on Editor probably not worth to be shown by public. 
 */
public class SecretUtils {
	
	/**
	 * Bold 24-point monospaced font for the animation text; its size matches the 25 px row spacing
	 * used in drawMatrix.
	 */
	protected static final Font font = new Font("MONOSPACED", Font.BOLD, 24);
	/**
	 * Length of the alien animation in milliseconds. isAlienStarted turns false once this much
	 * time has passed, and drawAlien uses it as the span over which the heads slide fully in.
	 */
	protected static final int totalAlienTime = 10 * 1000;
	/**
	 * Length of the typing animation in milliseconds, checked only by isMatrixStarted.
	 */
	protected static final int totalMatrixTime = 10 * 1000;
	/**
	 * Milliseconds per typed character: drawMatrix shows one more character of text each time this
	 * much time passes.
	 */
	protected static final int typeTime = 200;
	/**
	 * Text typed out by drawMatrix, where each '#' starts a new output row; at 45 characters and
	 * 200 ms each it is fully shown after 9 s, within the 10 s run.
	 */
	protected static final String text = "wake up neo...#the matrix has you#knock knock";
	/**
	 * The three images load once, when the class is initialised, and are shared by every drawAlien
	 * call.
	 */
	protected static final Image alienHead1 = DialogUtils.createIcon("alienHead1.png").getImage();
	protected static final Image alienHead2 = DialogUtils.createIcon("alienHead2.png").getImage();	
	protected static final Image alienHud = DialogUtils.createIcon("alienHud.png").getImage();
	/**
	 * Start time in epoch milliseconds, or 0 while the animation is idle; set by startAlien and
	 * cleared by stopAlien or by an expired isAlienStarted poll.
	 */
	protected static long alienStarted = 0;
	/**
	 * Same idle-or-start-time meaning as alienStarted, for the typing animation; there is no stop
	 * method, so only isMatrixStarted clears it.
	 */
	protected static long matrixStarted = 0;
	/**
	 * Number of showExtendedAbout calls so far, shared across the whole program.
	 */
	protected static int aboutCounter = 0;

	/**
	 * The TreeSet sorts the messages, so they appear in alphabetical order, not in the order
	 * added. One dialog opens every 250 ms on the event thread. An interrupt stops the remaining
	 * dialogs silently.
	 */
	public static void showAcxMessages(final JFrame parent) {		
		final Set<String> messages = new TreeSet<>();
		messages.add("Compile Error: The project was not built due to could not delete '/target/classes'.\n\n"
		           + "You hard drive disk has still enough space, so lets keep the files!");
		messages.add("Compile Error: The project was not built since its build path is incomplete.\n\n"
	               + " I'm soo confused about all the stuff in the class path!");
		messages.add("Compile Error: The project was not built since the source file Acx.java could not be read.\n\n"
		           + "I forgot my glasses!");
		messages.add("Ivy: Error while resolving dependencies for ivy.xml.\n\n"
			       + "Do it you youself, I'm out of the office now!");
		messages.add("Ivy: Unable to resolve dependency for acx.jar.\n\n"
			       + "I think you have already enough libraries!");
		messages.add("Weld: Unable to inject object.\n\n"
			       + "Only your doctor should give you injections in case of medical emergencies!");
		messages.add("Metamodel Genarator: The import Acx_ cannot be resolved.\n\n"
			       + "I don't like classes with undercores!");
		messages.add("Connection broken: Connection refused: localhost.\n\n"
		           + "I don't trust ACX services in general. There must be a better way!");
		messages.add("javax.persistence.OptimisticLockException: Row was updated or deleted by another transaction.\n\n"
		           + "I've already said: Lets do things one after another!");
		messages.add("com.dalmelix.asoc.api.exception.SendTelegramException: Failed to send telegram!\n\n"
		           + "Have a look to your watch! The post office has already closed!!");
		messages.add("com.dalmelix.acx.core.transaction.AcxStaleObjectException: Updated object already modified by another transaction!\n\n"
		           + "As I told you: Lets do things one after another!");
		messages.add("com.dalmelix.acx.core.cdi.acxscope.AcxRetryException\n\n"
		           + "If it doesn't work the first time, why should it work yet?");
		// The loop runs off the event thread so it can sleep between dialogs without freezing the
		// UI; with the 12 messages above, the last dialog is posted about 2.75 s after the first.
		new Thread(new Runnable() {
			public void run() {
				try {
					for (final String message : messages) {
						// Each dialog is built on the event thread, since showAcxMessage creates
						// and shows Swing components.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								showAcxMessage(parent, message);
							}
						});
						Thread.sleep(250);
					}
				} catch (Exception e) {
					// Ignore.
				}
			}
		}).start();
	}

	public static void showAcxMessage(Window parent, String message) {
		// The dialog is non-modal, so many of them can be open together and the parent stays
		// usable.
		final JDialog dialog = new JDialog(parent);
		dialog.setModal(false);
		dialog.setTitle("Yet another ACX4 Error");
		dialog.setSize(300, 200);
		// The random position keeps the 300x200 dialog inside the parent's bounds, relative to its
		// top-left corner; for an 800x600 parent x falls between 0 and 500 and y between 0 and
		// 400. A parent smaller than the dialog gives a negative upper bound, and the result then
		// depends on nextDiscrete.
		int maxw = parent.getWidth() - dialog.getWidth();
		int maxh = parent.getHeight() - dialog.getHeight();
		dialog.setLocation(StatisticUtils.nextDiscrete(0, maxw), StatisticUtils.nextDiscrete(0, maxh));
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		final JButton button = new JButton("Dammned");
		// Hiding and then disposing releases the dialog's native resources, which a plain close
		// would also do through DISPOSE_ON_CLOSE.
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.setVisible(false);
				dialog.dispose();
			}
		});
		final JTextArea area = new JTextArea(message);
		// Word wrapping keeps long exception names inside the 300 px width, so the scroll pane
		// mostly needs to scroll only vertically.
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		final JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		final JPanel icons = new JPanel();
		icons.setLayout(new BorderLayout());
		// The error icon sits at NORTH of its own BorderLayout panel, so it stays at the top-left
		// instead of stretching to the text's height.
		icons.add(new JLabel(UIManager.getIcon("OptionPane.errorIcon")), BorderLayout.NORTH);
		final JPanel content = new JPanel();
		content.setLayout(new BorderLayout(5, 5));
		content.add(new JScrollPane(area), BorderLayout.CENTER);
		content.add(icons, BorderLayout.WEST);
		final JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout(FlowLayout.CENTER));
		buttons.add(button);
		panel.add(content, BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.SOUTH);
		dialog.add(panel);
		// As the default button, the button closes the dialog when Enter is pressed.
		dialog.getRootPane().setDefaultButton(button);		
		dialog.setVisible(true);
	}

	public static void startAlien() {
		// Repeat calls while the animation runs keep the first start time, so the slide-in does
		// not restart.
		if (alienStarted == 0) {
			alienStarted = System.currentTimeMillis();
		}
	}

	public static void stopAlien() {
		alienStarted = 0;
	}

	public static boolean isAlienStarted() {
		// Example: started at t=1000, a poll at t=10999 returns true, but at t=11000 the elapsed
		// 10000 ms is not below 10000, so the start time is cleared and false is returned. The
		// poll therefore has a side effect, and a later startAlien begins a fresh run.
		if (alienStarted > 0 && System.currentTimeMillis() - alienStarted < totalAlienTime) {
			return true;
		}
		alienStarted = 0;
		return false;
	}

	public static void startMatrix() {
		if (matrixStarted == 0) {
			matrixStarted = System.currentTimeMillis();
		}
	}

	public static boolean isMatrixStarted() {
		// Same expiry rule as isAlienStarted: the timestamp is cleared on the first poll at or
		// after 10 s, which lets startMatrix begin again.
		if (matrixStarted > 0 && System.currentTimeMillis() - matrixStarted < totalMatrixTime) {
			return true;
		}
		matrixStarted = 0;
		return false;
	}

	public static void drawAlien(Graphics g, int w, int h) {
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, w, h);
		// fac grows from 0 to 1 over the 10 s run. If alienStarted is 0, the elapsed value is the
		// whole epoch time, so fac clamps to 1 and the heads are drawn fully in.
		double n = (System.currentTimeMillis() - alienStarted);
		double m = totalAlienTime;
		double fac = Math.min(1.0, n / m);
		// Example: a head 200 px wide at 5 s gives fac 0.5 and offset 100. The first head is then
		// at x=-100, half in from the left edge, and the second is at w-100, half in from the
		// right edge.
		int offset1 = (int) (fac * alienHead1.getWidth(null));
		int offset2 = (int) (fac * alienHead2.getWidth(null));
		g.drawImage(alienHead1, -alienHead1.getWidth(null) + offset1, 0, null);
		g.drawImage(alienHead2, w - offset2, 0, null);
		// The HUD image stays fixed, centred horizontally and resting on the bottom edge.
		g.drawImage(alienHud, w / 2 - alienHud.getWidth(null) / 2,
				h - alienHud.getHeight(null), null);
	}

	public static void drawMatrix(Graphics g, int w, int h) {
		// The caller's font is saved and restored at the end so this painting does not leak into
		// later drawing on the same Graphics; the colour is left as green.
		Font oldFont = g.getFont();
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.GREEN);
		g.setFont(font);

		int x = 25;
		int y = 25;
		// The three header rows sit at y, y+25 and y+50, and typed text starts at row 3 (y+75).
		// The two border lines are fixed, so a long version string makes the middle row wider than
		// the box.
		g.drawString("+-------------------------------+", x, y + 0);
		g.drawString("| The Matrix v." + getVersion() + " |", x, y + 25);
		g.drawString("+-------------------------------+", x, y + 50);

		// Example: 3100 ms after start, 3100/200 = 15 characters, "wake up neo...#", which splits
		// into one row. The trailing '#' adds no empty row, because split drops trailing empty
		// strings.
		int chars = (int) ((System.currentTimeMillis() - matrixStarted) / typeTime);
		// Capping at the text length stops substring from going past the end once typing is done.
		int length = Math.min(chars, text.length());
		// At 0 characters nothing is drawn, because split on an empty string would still return
		// one empty row.
		if (length > 0) {
			String substring = text.substring(0, length);
			String[] splitted = substring.split("#");
			int row = 3;
			for (String s : splitted) {
				g.drawString(s, x, y + row * 25);
				row++;
			}
		}
		g.setFont(oldFont);
	}

	public static String getVersion() {
		// Takes the version text shown in the header from VersionUtils.
		return VersionUtils.getinstance().getProductVersionInfo();
	}

	public static void invokeRepainter(final Component component) {
		// The 25 ms sleep runs inside the queued task on the event thread before the repaint is
		// requested. Calling this from paint gives roughly one frame every 25 ms plus painting
		// time.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					Thread.sleep(25);
					component.repaint();
				} catch (Exception e) {
					// ignore
				}
			}
		});
	}

	public static final void activateKlingonMode(Container... containers) {
		List<Container> todo = new LinkedList<>();
		for (Container container : containers) {
			todo.add(container);
			container.repaint();
		}
		List<Component> found = new LinkedList<>();
		// The word list is built once per call and shared by all the components that get
		// relabeled.
		List<String> words = getSomeKlingonWords();

		while (!todo.isEmpty()) {
			Container current = todo.remove(0);
			found.add(current);
			// Only direct children are read here; deeper levels are reached because each child
			// container is queued in turn.
			for (Component child : current.getComponents()) {
				if (child instanceof Container) {
					todo.add((Container) child);
				}
				// A menu's items live in its popup menu, which is not one of the menu's child
				// components, so the popup is queued separately to reach those items.
				if (child instanceof JMenu) {
					todo.add(((JMenu) child).getPopupMenu());
				}
			}
		}
		// Each matching component gets its own random phrase of one or two words, and frames get
		// exactly three. A JMenu is also a JMenuItem, so menu titles change too.
		for (Component component : found) {
			if (component instanceof JLabel) {
				JLabel label = (JLabel)component;
				label.setText(getRandomPhrase(words, 1, 2));
			}
			if (component instanceof JTextField) {
				JTextField field = (JTextField)component;
				field.setText(getRandomPhrase(words, 1, 2));				
			}
			if (component instanceof JMenuItem) {
				JMenuItem item = (JMenuItem)component;
				item.setText(getRandomPhrase(words, 1, 2));				
			}
			if (component instanceof JTabbedPane) {
				JTabbedPane pane = (JTabbedPane)component;
				for (int i = 0; i < pane.getTabCount(); i++) {
					pane.setTitleAt(i, getRandomPhrase(words, 1, 2));
				}
			}
			if (component instanceof JFrame) {
				JFrame frame = (JFrame)component;
				frame.setTitle(getRandomPhrase(words, 3, 3));				
			}
		}
	}
	
	public static void activateFalloutMode(Editor editor) {
		// Assumes a fixed editor layout: content-pane child 0 is a panel whose first child is the
		// logo panel, and child 2 is the status panel. Any other structure fails with a
		// ClassCastException or an index error.
		JPanel panel = (JPanel)editor.getContentPane().getComponent(0);		
		JPanel logo = (JPanel)panel.getComponent(0);
		JPanel status = (JPanel)editor.getContentPane().getComponent(2);
		// Both panels are emptied and refilled with constraints that need a BorderLayout, and the
		// added images take the WEST and EAST slots.
		logo.removeAll();
		logo.add(new JLabel(DialogUtils.createIcon("fout0.png")), BorderLayout.WEST);
		logo.add(new JLabel(DialogUtils.createIcon("fout1.png")), BorderLayout.EAST);
		logo.setBackground(Color.BLACK);
		// Laying out, invalidating and repainting make the new labels appear without waiting for
		// the window to be resized.
		logo.doLayout();
		logo.invalidate();
        logo.repaint();
        status.removeAll();
        status.add(new JLabel(DialogUtils.createIcon("fout2.png")), BorderLayout.WEST);
        status.add(new JLabel(DialogUtils.createIcon("fout3.png")), BorderLayout.EAST);
        status.setBackground(Color.BLACK);
        status.doLayout();
        status.invalidate();
        status.repaint();
	}
	
	public static final String getRandomPhrase(List<String> words, int minWords, int maxWords) {
		// count is drawn between minWords and maxWords by nextDiscrete. If it is 0 the result is
		// an empty string, otherwise the words are joined by single spaces, for example "Qapla"
		// and "Batlh" give "Qapla Batlh".
		int count = StatisticUtils.nextDiscrete(minWords, maxWords);	
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i != 0) {
				builder.append(" ");
			}
			builder.append(getRandomKlingonWord(words));
		}
		return builder.toString();
	}

	public static final String getRandomKlingonWord(List<String> words) {
		// The bounds are the first and last valid index, so an empty list leaves no valid index
		// and get fails.
		int index = StatisticUtils.nextDiscrete(0, words.size() - 1);
		return words.get(index);
	}

	public static final List<String> getSomeKlingonWords() {
		// A new mutable list is returned on each call. Entries listed twice, such as "Boq", "Lol",
		// "RIl", "Qab" and "Qaj", are picked twice as often by getRandomKlingonWord, and some
		// entries hold several words, so a phrase can have more words than requested.
		List<String> words = new ArrayList<>();
		words.add("BachHa'");
		words.add("BaghneQ");
		words.add("BaHjan");
		words.add("BaQa'");
		words.add("Batlh");
		words.add("Beb");
		words.add("Bertlham");
		words.add("BetleH bey'");
		words.add("Be'etor");
		words.add("Be'joy'");
		words.add("BIQ");
		words.add("BIQSIp");
		words.add("BIQSIp 'ugh");
		words.add("BIreQtagh");
		words.add("BIS'ub");
		words.add("BI'rel tlharghDuj");
		words.add("BI'reS");
		words.add("Bo");
		words.add("Bop");
		words.add("Boq");
		words.add("Boq");
		words.add("BoqHa'");
		words.add("BoqHa''egh");
		words.add("Boq'egh");
		words.add("Bor");
		words.add("Borghel");
		words.add("Bo'Degh");
		words.add("Bur");
		words.add("Butlh");
		words.add("ChaDvay'");
		words.add("Chan");
		words.add("Chang'eng");
		words.add("ChaS");
		words.add("Chaw'");
		words.add("Cha'bIp");
		words.add("Cha'DIch");
		words.add("Cha'Do'");
		words.add("Cha'naS");
		words.add("Cha'par");
		words.add("Cha'qu'");
		words.add("Cheb");
		words.add("Cheb'a'");
		words.add("Chegh");
		words.add("Chen");
		words.add("ChevwI' tlhoy'");
		words.add("Chob");
		words.add("Chob'a'");
		words.add("Choq");
		words.add("ChoQ");
		words.add("Chuq'a'");
		words.add("Chuy");
		words.add("DaH");
		words.add("Dav");
		words.add("DavHam");
		words.add("Da'nal");
		words.add("Da'vI'");
		words.add("DenIb");
		words.add("DenIb Qatlh");
		words.add("DenIbngan");
		words.add("DenIbya'");
		words.add("DenIbya' Qatlh");
		words.add("DenIbya'ngan");
		words.add("Der");
		words.add("DIlyum");
		words.add("DIn");
		words.add("DIvI'");
		words.add("Dol");
		words.add("Doq 'ej wovbe'");
		words.add("Dor");
		words.add("Do'Ha'");
		words.add("Dugh");
		words.add("Duran lung DIr");
		words.add("DuraS");
		words.add("Ghal");
		words.add("Ghang");
		words.add("GhangwI'");
		words.add("Ghawran");
		words.add("GhaytanHa'");
		words.add("Ghay'cha'");
		words.add("Gheb");
		words.add("Gher");
		words.add("Ghet");
		words.add("GhetwI'");
		words.add("GhIlaSnoS");
		words.add("GhIq");
		words.add("GhItlh");
		words.add("GhItlhwI'");
		words.add("Ghobchuq loDnI'pu'");
		words.add("GhochwI'");
		words.add("Ghogh HablI'");
		words.add("GhojmeH taj");
		words.add("GhotI'");
		words.add("GhubDaQ");
		words.add("Ghuy'");
		words.add("Ghuy'cha'");
		words.add("Heghba'");
		words.add("Hoch");
		words.add("HolQeD");
		words.add("Hom");
		words.add("HomwI'");
		words.add("Hong boq chuyDaH");
		words.add("Hongghor");
		words.add("HoQ");
		words.add("HoS choHwI'");
		words.add("Hu");
		words.add("HuchQeD");
		words.add("HuH");
		words.add("Hutvagh");
		words.add("Hu'tegh");
		words.add("Jaghla'");
		words.add("Jaj");
		words.add("Jajlo' Qa'");
		words.add("Jajvam");
		words.add("Janluq pIqarD HoD");
		words.add("Je");
		words.add("Jer");
		words.add("Jev");
		words.add("Je'");
		words.add("JIj");
		words.add("JIm");
		words.add("Jolpat");
		words.add("Jorneb");
		words.add("Jornub");
		words.add("Juch");
		words.add("Laq");
		words.add("Law'");
		words.add("Lev");
		words.add("LIH");
		words.add("LIr");
		words.add("Logh");
		words.add("Loghqam");
		words.add("Lol");
		words.add("Lol");
		words.add("Lolchu'");
		words.add("Lolchu'taH");
		words.add("LolmoH");
		words.add("LoltaH");
		words.add("Lor");
		words.add("Lorbe'");
		words.add("LorloD");
		words.add("Lotlhmoq");
		words.add("Lo' law'");
		words.add("Lo'laHbe'ghach");
		words.add("Lo'laHghach");
		words.add("LuH");
		words.add("LurSa'");
		words.add("Magh");
		words.add("MaH");
		words.add("MaQmIgh");
		words.add("Mar");
		words.add("Mara");
		words.add("MarwI'");
		words.add("Matlh");
		words.add("Ma'veq");
		words.add("Megh'an");
		words.add("Mellota'");
		words.add("Meqba'");
		words.add("Mevyap");
		words.add("MeyrI'");
		words.add("Me'");
		words.add("Me'nal");
		words.add("MIl");
		words.add("MIStaq");
		words.add("Mojaq");
		words.add("Motlh");
		words.add("Mughato'");
		words.add("Muj");
		words.add("Mu'qaD veS");
		words.add("NaDqa'ghach");
		words.add("NaHjej");
		words.add("NaHnagh");
		words.add("Namtun");
		words.add("Nan");
		words.add("NanwI'");
		words.add("NaQ");
		words.add("NatlIS");
		words.add("Natlh");
		words.add("Nav HablI'");
		words.add("Naw'");
		words.add("Nay'");
		words.add("Neb");
		words.add("NeSlo'");
		words.add("Netlh");
		words.add("Ne'");
		words.add("NItebHa'");
		words.add("Notqa'");
		words.add("NuH bey'");
		words.add("Nural");
		words.add("Ngav");
		words.add("Nga'chuq");
		words.add("Ngech");
		words.add("NgIj");
		words.add("Ngop");
		words.add("NgoqDe'");
		words.add("Ngugh");
		words.add("Ngun");
		words.add("Nguq");
		words.add("NguSDI'");
		words.add("Pach");
		words.add("ParbIng");
		words.add("Pa'");
		words.add("Pa' beb");
		words.add("Pa' reD");
		words.add("Pegh");
		words.add("Peghmey vIttlhegh");
		words.add("Per");
		words.add("PetaQ");
		words.add("PIn tlhoy'");
		words.add("PIpyuS");
		words.add("PIq");
		words.add("PIrmuS");
		words.add("PItlh");
		words.add("PIvchem");
		words.add("PIvlob");
		words.add("Po Ha'DIbaH");
		words.add("PoDmoH");
		words.add("Pop");
		words.add("PorghQeD");
		words.add("PujmoH");
		words.add("PujwI'");
		words.add("Pup");
		words.add("Puq chonnaQ");
		words.add("PuqnI'");
		words.add("PuqnI'be'");
		words.add("PuqnI'loD");
		words.add("Pur");
		words.add("Qab");
		words.add("Qaj");
		words.add("Qan");
		words.add("QanraD");
		words.add("QanwI'");
		words.add("Qarghan");
		words.add("Qaryoq");
		words.add("Qaryoq'a'");
		words.add("QawHaq");
		words.add("Qay");
		words.add("QaywI'");
		words.add("Qa'meH");
		words.add("Qa'meH vIttlhegh");
		words.add("Qa'rI'");
		words.add("Qa'rol");
		words.add("Qa'vaQ");
		words.add("QelI'qam");
		words.add("Qen");
		words.add("Qeng");
		words.add("QevaS");
		words.add("Qew");
		words.add("QewwI'");
		words.add("QeylIS");
		words.add("QeylIS mInDu'");
		words.add("QIrq");
		words.add("Qo'qaD");
		words.add("QughDo");
		words.add("Qul tuq");
		words.add("Qung");
		words.add("Qutluch");
		words.add("Quv");
		words.add("Quv bey'");
		words.add("Quy'Ip");
		words.add("Qab");
		words.add("Qaj");
		words.add("Qap");
		words.add("Qaq");
		words.add("Qaw'");
		words.add("Qay'");
		words.add("Qay'wI'");
		words.add("Qa'Hom");
		words.add("Qep'It");
		words.add("QID");
		words.add("QIn");
		words.add("QIn pup");
		words.add("QIn vagh");
		words.add("QI'lop");
		words.add("QI'tu'");
		words.add("QI'yaH");
		words.add("QongDaqDaq");
		words.add("Qovpatlh");
		words.add("Qoy");
		words.add("Qulpa'");
		words.add("Qum");
		words.add("Qun");
		words.add("Qutlh");
		words.add("Qu'vatlh");
		words.add("Rach");
		words.add("RachwI'");
		words.add("Rav'eq");
		words.add("Raw'");
		words.add("Rech");
		words.add("ReD");
		words.add("Ret");
		words.add("RIl");
		words.add("RIl");
		words.add("RIlwI'");
		words.add("Ron");
		words.add("RoS");
		words.add("RoSwI'");
		words.add("Ruq");
		words.add("Rura' pente'");
		words.add("Rutlh");
		words.add("Saqjan");
		words.add("Say'qu'moH");
		words.add("Sa'Hut");
		words.add("Segh");
		words.add("Sen");
		words.add("SenwI'");
		words.add("SenwI' rIlwI' je");
		words.add("Serrum");
		words.add("SIla'");
		words.add("SIq");
		words.add("SIqwI'");
		words.add("SIv");
		words.add("Soj");
		words.add("Soq");
		words.add("SoSbor");
		words.add("SoSbor'a'");
		words.add("Tagh");
		words.add("Tagha'");
		words.add("TaHqeq");
		words.add("Tajvaj");
		words.add("Tal");
		words.add("Tangqa'");
		words.add("TaQ");
		words.add("Targh tIq");
		words.add("Tatlh");
		words.add("Tel");
		words.add("TennuS");
		words.add("TennuSnal");
		words.add("TepqengwI'");
		words.add("Tey'");
		words.add("Tey'be'");
		words.add("Tey'loD");
		words.add("TIjwI'ghom");
		words.add("TIl");
		words.add("TIng");
		words.add("TIq");
		words.add("TIqnagh lemDu'");
		words.add("TI'ang");
		words.add("ToDDuj");
		words.add("ToDSaH");
		words.add("ToQ");
		words.add("Tor");
		words.add("Torgh");
		words.add("Tugh");
		words.add("Tuj muvwI'");
		words.add("TuqnIgh");
		words.add("TuS");
		words.add("Tuy'");
		words.add("Tlhach mu'mey");
		words.add("Tlhej");
		words.add("TlhepQe'");
		words.add("TlhIng yoS");
		words.add("Tlhot");
		words.add("Tlhov");
		words.add("Tlhoy");
		words.add("Tlhoy'");
		words.add("Tlhoy' SaS");
		words.add("Tlho'ren");
		words.add("Tlhup");
		words.add("Va");
		words.add("VaD");
		words.add("ValQIS");
		words.add("Van");
		words.add("Vay'");
		words.add("Vegh");
		words.add("Vem'eq");
		words.add("Veqlargh");
		words.add("Verengan Ha'DIbaH");
		words.add("VID'Ir");
		words.add("VIlInHoD");
		words.add("VIn");
		words.add("VIno'va' qurgh");
		words.add("VInpu'");
		words.add("VIq");
		words.add("VItHay'");
		words.add("Wab");
		words.add("Waqboch");
		words.add("WaQ");
		words.add("Wen");
		words.add("Wogh");
		words.add("Wom");
		words.add("WovmoHwI'");
		words.add("Wo'rIv");
		words.add("WuD");
		words.add("YaS cha'DIch");
		words.add("YaS wa'DIch");
		words.add("Yatqap");
		words.add("Yem");
		words.add("Yeq");
		words.add("Yer");
		words.add("Yergho");
		words.add("YIntagh");
		words.add("YIQ");
		words.add("Yor");
		words.add("Yo'SeH yaHnIv");
		words.add("YuQjIjDIvI'");
		words.add("YuQjIjQa'");
		words.add("Yur");
		words.add("Yuvtlhe'");
		words.add("Yu'egh");
		return words;
	}

	public static void showIndependanceDayVirus(final JFrame parent) {
		// Image:
		final ImageIcon textIcon = DialogUtils.createIcon("id4message.png");
		final JLabel textLabel = new JLabel(textIcon);
		// With the null layout set below, each label needs an explicit size and location or it
		// would not be painted.
		textLabel.setSize(textIcon.getIconWidth(), textIcon.getIconHeight());
		textLabel.setLocation(0, 0);
		
		// Gif Animation:
		final ImageIcon skullIcon = DialogUtils.createIcon("id4skull.gif");
		final JLabel skullLabel = new JLabel(skullIcon);
		skullLabel.setBorder(BorderFactory.createLineBorder(Color.WHITE));
		skullLabel.setSize(skullIcon.getIconWidth(), skullIcon.getIconHeight());
		// The animation is centred on the text image and raised 10 px. It stays hidden until the
		// progress bar reaches 100.
		skullLabel.setLocation(
			textIcon.getIconWidth() / 2 - skullIcon.getIconWidth() / 2,
			textIcon.getIconHeight() / 2 - skullIcon.getIconHeight() / 2 - 10);
		skullLabel.setVisible(false);
		
		// Progress
		final JProgressBar progress = new JProgressBar();
		progress.setMinimum(0);
		progress.setMaximum(100);
		progress.setStringPainted(true);
		progress.setSize(450, 20);
		progress.setLocation(50, 120);
		
		final JDialog dialog = new JDialog(parent);
		dialog.setDefaultCloseOperation(
			JDialog.DISPOSE_ON_CLOSE);
		dialog.setModal(false);
		dialog.setTitle("Virus Transfer");
		dialog.setResizable(true);
		dialog.setBackground(Color.BLACK);
		// A null layout makes the explicit bounds set above final. Swing paints earlier-added
		// children on top, so the skull and progress bar cover the background image added last.
		dialog.setLayout(null);
		dialog.add(skullLabel);
		dialog.add(progress);
		dialog.add(textLabel);
		dialog.setSize(
			textIcon.getIconWidth() + 10,
			textIcon.getIconHeight() + 20);
		// Passing null centres the dialog on the screen rather than on the parent.
		dialog.setLocationRelativeTo((Component)null);
		dialog.setVisible(true);		
		
		// Each 100 ms tick adds 2 %, so the bar reaches 100 on tick 50, about 5 s in. counter then
		// grows by one per tick and hits 50 on tick 99, about 9.9 s after the timer starts, when
		// the dialog closes itself.
		final Timer timer = new Timer(100, new ActionListener() {
			private int counter = 0;
			public void actionPerformed(ActionEvent e) {
				int value = progress.getValue() + 2;
				// Setting value back to 100 each tick keeps the bar full while counter grows.
				if (value >= 100) {
					counter++;
					value = 100;
					progress.setString("Transfer Complete");
					skullLabel.setVisible(true);
					// Only the exact value 50 disposes the dialog. Disposal fires windowClosed,
					// which stops the timer, so counter does not grow past 50.
					if (counter == 50) {
						dialog.dispose();
					}
	 			} else {
					progress.setString(value + " %");
				}
				progress.setValue(value);
			}
		});
		
		// The timer runs only while the window exists: it starts when the window first opens and
		// stops when it closes, by the user or by the timer itself.
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				timer.start();
			}
			@Override
			public void windowClosed(WindowEvent e) {
				timer.stop();
			}
		});
	}
	
	public static String showExtendedAbout() {
		// The counter only ever grows, so the first two calls return an empty string and every
		// later call returns the extra HTML lines for the about text.
		aboutCounter++;
		if (aboutCounter >= 3) {
			return "<br>Sam Porter (2011-2016)<br>Thank you for the time!<br><br>";
		} else {
			return "";
		}
	}
}
