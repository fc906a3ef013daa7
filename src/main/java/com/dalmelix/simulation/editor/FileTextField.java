/*
 * Pairs an editable text field holding a file path with a "..." button that opens a JFileChooser;
 * when the user approves a file, its absolute path replaces the field's text, and getText reads
 * back whatever the field holds, whether typed or chosen. The four-argument constructor builds its
 * own chooser and may append a default extension. The constructor taking a JFileChooser reuses the
 * caller's chooser as an open dialog and never changes the extension.
 */
package com.dalmelix.simulation.editor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

public class FileTextField extends JPanel 
  {
  private static final long serialVersionUID = 1L;
  
  private final JTextField				textField;
  private final JButton						button;
  private final JFileChooser			fileChooser;
  
  public FileTextField(final String p_filename)
    {
    // Passes no file type and an empty extension array, so no filter is installed and the click
    // handler never appends an extension.
    this(p_filename,JFileChooser.FILES_ONLY,null,new String[] {});
    }
  
  public FileTextField(final String p_filename,final int p_fileSelectionMode)
    {
    this(p_filename,p_fileSelectionMode,null,new String[] {});
    }
  
  public FileTextField(final String p_filename,final String p_fileType,final String ... p_fileExtensions)
    {
    this(p_filename,JFileChooser.FILES_ONLY,p_fileType,p_fileExtensions);
    }
  
  public FileTextField(final String p_filename,final int p_fileSelectionMode,final String p_fileType,final String ... p_fileExtensions)
    {
    // The chooser starts in the process's working directory and is shown as a save dialog.
    fileChooser=new JFileChooser(System.getProperty("user.dir"));
    fileChooser.setFileSelectionMode(p_fileSelectionMode);
    fileChooser.setDialogTitle("Select File...");
    fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
    fileChooser.setSelectedFile(new File(""));
    if(p_fileType!=null)
      fileChooser.setFileFilter(new FileNameExtensionFilter(p_fileType,p_fileExtensions));
    textField=new JTextField(p_filename);
    // Only the height of 20 matters here: BorderLayout stretches the centre field to the panel's
    // width, while the button in the east keeps its preferred 20-pixel width.
    textField.setPreferredSize(new Dimension(20,20));
    button=new JButton("...");
    button.setPreferredSize(new Dimension(20,20));
    button.addActionListener(new ActionListener()
      {
      @Override
			public void actionPerformed(ActionEvent e)
        {
        if(fileChooser.showDialog(FileTextField.this,"Select")==JFileChooser.APPROVE_OPTION)
          {
          String filename=fileChooser.getSelectedFile().getAbsolutePath();
          // If the chosen name ends with none of the given extensions, compared
          // case-insensitively, a dot and the first extension in lower case are appended; with
          // extensions {"CSV","txt"}, "/data/out" becomes "/data/out.csv" while "/data/out.TXT" is
          // kept.
          if(p_fileExtensions!=null && p_fileExtensions.length>0)
            {
            boolean extensionFound=false;
            for(String extension:p_fileExtensions)
              if(filename.toLowerCase().endsWith(extension.toLowerCase()))
                {
                extensionFound=true;
                break;
                }
            if(!extensionFound)
              filename+=("."+p_fileExtensions[0].toLowerCase());
            }
          textField.setText(filename);
          }
        }
      });
    setLayout(new BorderLayout());
    add(textField,BorderLayout.CENTER);
    add(button,BorderLayout.EAST);
    }
  
  /**
   * Konstruktor, bei welchem ein JTextField und ein JButton erzeugt wird.
   * Ein Klick auf den Button oeffnet einen JFileChooser zur Auswahl einer Datei.
   * <br><br>
   * @param p_filename			Dateiname
   * @param p_fileChooser	JFileChooser
   */
  public FileTextField(final String p_filename,final JFileChooser p_fileChooser)
    {
    fileChooser=p_fileChooser;
    textField=new JTextField(p_filename);
    textField.setPreferredSize(new Dimension(20,20));
    button=new JButton("...");
    button.setPreferredSize(new Dimension(20,20));
    button.addActionListener(new ActionListener()
      {
      @Override
			public void actionPerformed(ActionEvent e)
        {
        // Title, dialog type and selection are set again on every click, overriding whatever the
        // caller's chooser held; its filters and current directory are kept, and no extension is
        // appended to the result.
        p_fileChooser.setDialogTitle("Import Model...");
        p_fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
        p_fileChooser.setSelectedFile(new File(""));
        if(p_fileChooser.showOpenDialog(FileTextField.this)==JFileChooser.APPROVE_OPTION)
          {
          String filename=p_fileChooser.getSelectedFile().getAbsolutePath();
          textField.setText(filename);
          }
        }
      });
    setLayout(new BorderLayout());
    add(textField,BorderLayout.CENTER);
    add(button,BorderLayout.EAST);
    }
  
  public String getText()
    { return textField.getText(); }
  
  }
