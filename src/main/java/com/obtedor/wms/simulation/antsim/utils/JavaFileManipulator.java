package com.obtedor.wms.simulation.antsim.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Removes the namespace attribute from the {@code @XmlRootElement} annotations inside of Java source code files.
 *
 * Example for a line before the change:
 * <pre>
 * @XmlRootElement(name = "AntSim-Project", namespace = "AntSim")
 * public class AntSimulationLayoutVO {
 * </pre>
 * After the change:
 * <pre>
 * @XmlRootElement(name = "AntSim-Project")
 * public class AntSimulationLayoutVO {
 * </pre>
 */
public class JavaFileManipulator {

   /**
    * Runs the conversion of namespace sources.
    *
    * @param args
    *           just need the directory to manipulate in
    */
   public static void main(String[] args) {
      // Exactly one argument, the root directory, is accepted; any other count ends the run with
      // exit status -1.
      if (args.length != 1) {
         System.out.println("Missing path to Java sources: <Usage>java JavaFileManipulator path");
         System.exit(-1);
      }
      listDirectories(args[0]);
   }

   /**
    * Lists the direct sub-directories of the given path and manipulates the Java source files inside of them.
    *
    * @param path
    *           to start looking for directories and Java source files
    */
   private static void listDirectories(String path) {
      File folder = new File(path);
      System.out.println("Absolute path: " + folder.getAbsolutePath());
      File[] listOfFiles = folder.listFiles();

      // listFiles returns null when the path is not a directory or cannot be read, and then
      // nothing is processed. Only direct sub-directories are visited, so files lying directly in
      // the root are left untouched.
      if (listOfFiles != null) {
         for (int i = 0; i < listOfFiles.length; i++) {
            if (listOfFiles[i].isDirectory()) {
               listOfFiles(listOfFiles[i]);
            }
         }
      }
   }

   /**
    * Lists the Java sources in the given directory in order to manipulate them. Sub-directories are not visited.
    *
    * @param directory
    *           which the methods looks at for files
    */
   private static void listOfFiles(File directory) {
      File[] listOfFiles = directory.listFiles();

      if (listOfFiles != null) {
         for (int i = 0; i < listOfFiles.length; i++) {
            if (listOfFiles[i].isFile()) {
               File file = listOfFiles[i];
               String fileName = file.getName();
               System.out.println("Current File: " + file.getPath() + " " + file.getName());

               // Only the exact suffixes ".java" and ".JAVA" match; a mixed-case suffix such as
               // ".Java" is skipped.
               if ((fileName.endsWith(".java")) || (fileName.endsWith(".JAVA"))) {
                  manipulatOneFile(listOfFiles[i]);
               }
            }
         }
      }
   }

   /**
    * Manipulates one file and replaces the file with a manipulated version of it. The given file is replaced at the
    * end of the method.
    *
    * @param file
    *           is the file which is manipulated
    */
   private static void manipulatOneFile(File file) {
      System.out.println("Manipulate file == " + file.getName());
      String path = file.getPath();
      // The copy is written next to the source as path + "_new"; an existing file with that name
      // is overwritten.
      try (FileReader fileReader = new FileReader(path);
            BufferedReader reader = new BufferedReader(fileReader);
            FileWriter fileWriter = new FileWriter(path + "_new");
            BufferedWriter writer = new BufferedWriter(fileWriter)) {
         String line;

         while (null != (line = reader.readLine())) {
            if (line.indexOf("@XmlRootElement") > -1) {
               System.out.println("Original line   :" + line);
               line = adaptLine(line);
               System.out.println("Replacement line:" + line);
            }

            // Fill the new source file with the manipulated code.
            writer.write(line);
            // newLine writes the platform line separator, so the rewritten file may end lines
            // differently from the source.
            writer.newLine();
         }

         // Close the old file so that no handle prevents its deletion.
         reader.close();
         fileReader.close();

         // Delete the old file.
         file.delete();

         writer.close();
         fileWriter.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      // Rename the new file to the name of the old one.
      File newFile = new File(path + "_new");
      // This runs after the try block has closed all four streams, so the new file is complete
      // before it takes the old name.
      newFile.renameTo(new File(path));
   }

   /**
    * Removes the namespace attribute from the given annotation line.
    *
    * @param line
    *           the annotation line to adapt
    * @return line with leaving out namespace attribute value
    */
   private static String adaptLine(String line) {
      // Example: for (name = "a", namespace = "b", x = "c") the cut runs from the last comma
      // before "namespace" up to the next comma, giving (name = "a", x = "c").
      int nameSpaceStart = line.indexOf("namespace");
      if (nameSpaceStart == -1) {
         return line;
      }
      String firstPart = line.substring(0, nameSpaceStart);
      String lastPart = line.substring(nameSpaceStart, line.length());

      int commaBeforeNamespace = firstPart.lastIndexOf(',');
      // When a comma precedes the attribute, it is cut off together with it.
      if (commaBeforeNamespace > -1) {
         firstPart = firstPart.substring(0, commaBeforeNamespace);
      }

      int commaAfterNamespace = lastPart.indexOf(',');
      // When namespace is the last attribute, the cut stops at ')', so the closing bracket is
      // kept.
      int closingRoundBracket = lastPart.indexOf(')');
      int cutPostion;
      if (commaAfterNamespace == -1) {
         cutPostion = closingRoundBracket;
      } else {
         cutPostion = commaAfterNamespace;
      }
      lastPart = lastPart.substring(cutPostion, lastPart.length());
      if (commaBeforeNamespace == -1 && commaAfterNamespace != -1) {
         // namespace is the first attribute, so the comma after it and the following blanks are cut off.
         lastPart = lastPart.substring(1).replaceFirst("^\\s+", "");
      }

      return firstPart + lastPart;
   }
}
