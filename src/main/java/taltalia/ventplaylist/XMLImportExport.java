/*
 * Saves one setlist and its songs from the database to an XML file in the public Downloads folder,
 * and reads such a file back in as a new setlist. writeXml opens the database and builds the
 * document with an XmlSerializer, and insertSongs adds one song element per row of the setlist's
 * ordered cursor. readXml parses a file with DOM, creates the setlist from the title attribute and
 * then inserts each song under the new ID, using getValue to pull child text. getFile lets the
 * user pick an .xml file and passes it to readXml. Each entry point opens its own DBManager in the
 * shared field and closes it when done.
 */
package taltalia.ventplaylist;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class XMLImportExport {
    /*Obiekt dostępu do bazy danych*/
    DBManager manager;

    //Zapis XML listy na kartę SD
    public void writeXml(Context context, int setlistID) {
        manager = new DBManager(context);
        manager.openDatabase();
        //nazwa setlisty
        String setlistName = manager.getSetlist(setlistID).getSetlistTitle();
        //Ścieżka pliku, pod którą ma zostać zapisany
        String downloads =
                Environment.getExternalStoragePublicDirectory
                        (Environment.DIRECTORY_DOWNLOADS).toString();

        // Slashes in the title become underscores so the name cannot add a directory level, e.g.
        // "Rock/Pop" gives Downloads/MySetlistBackup/Setlist_Rock_Pop.XML.
        String path =
                downloads
                        + "/MySetlistBackup"
                        + "/Setlist_"
                        + setlistName.replace('/', '_')
                        + ".XML";

        // Only the one MySetlistBackup level is created, so the Downloads directory itself must
        // already exist.
        File folder = new File(downloads, "MySetlistBackup");
        if (!folder.exists()) {
            folder.mkdir();
        }

        File plik = new File(path);
        //Serializator XML
        XmlSerializer serializer = Xml.newSerializer();
        // The whole document is built in memory and written to the file in one call only after
        // serialization finishes.
        StringWriter writer = new StringWriter();

        // The stream is closed by try-with-resources on both success and failure, but the file is
        // created as soon as it is opened, before any XML is built.
        try (FileOutputStream outputFile = new FileOutputStream(plik)) {
            //Przygotowanie do pracy z plikiem XML
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "Setlist");
            serializer.attribute(null, "title", setlistName);
            //Wpisanie utworów do pliku XML
            insertSongs(serializer, setlistID, manager);
            serializer.endTag(null, "Setlist");
            serializer.endDocument();
            serializer.flush();

            outputFile.write(writer.toString().getBytes());
            Toast.makeText(context, context.getString(R.string.xml_write_ok), Toast.LENGTH_SHORT).show();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            Toast.makeText(context, context.getString(R.string.xml_write_error), Toast.LENGTH_SHORT).show();
            Log.e("XML: ", "Błąd zapisu XML");
            e.printStackTrace();
        }
        // The close sits after the catch, so it runs after a caught write error too.
        manager.closeDatabase();
    }

    //Wpisanie utworów do pliku XML
    public void insertSongs(XmlSerializer serializer, int setlistID, DBManager manager) throws IOException {

        Cursor cursor = manager.getSongsOrder(setlistID);
        // Columns are read by fixed index (0, 1, 5, 2, 3), so they depend on the column order of
        // the query behind getSongsOrder.
        cursor.moveToFirst();
        int songCount = cursor.getCount();
        for (int i = 0; i < songCount; i++) {
            DataModel model = new DataModel(cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(5),
                    cursor.getInt(2),
                    cursor.getInt(3));
            serializer.startTag(null, "song");
            serializer.startTag(null, "title");
            serializer.text((model.getSongTitle()));
            serializer.endTag(null, "title");
            serializer.startTag(null, "bpm");
            serializer.text(Integer.toString(model.getBpm()));
            serializer.endTag(null, "bpm");
            serializer.startTag(null, "desc");
            // When the description is null, the NullPointerException it causes is caught and an
            // empty desc element is written instead.
            try {
                serializer.text(model.getSongDescription());
            } catch (NullPointerException ex) {
                serializer.text("");
            }
            serializer.endTag(null, "desc");
            serializer.endTag(null, "song");
            // The cursor is advanced by hand, so the loop runs exactly getCount times.
            cursor.moveToNext();
        }
        cursor.close();
    }

    //Odczyt pliku XML
    public void readXml(Context context, File plik) {
            manager = new DBManager(context);
            manager.openDatabase();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(plik);
            doc.getDocumentElement().normalize();

            long setlistID = 0;

            // If there is no Setlist element, item(0) is null and the call below throws, which the
            // catch at the end turns into the error toast.
            NodeList docSetlist = doc.getElementsByTagName("Setlist");
            Node setlistNode = docSetlist.item(0);
            if (setlistNode.getNodeType() == Node.ELEMENT_NODE) {
                Element setlistElement = (Element) setlistNode;
                setlistID = manager.InsertSetlistN(setlistElement.getAttribute("title"));
            } else {
                setlistID = -1;
            }

            NodeList nList = doc.getElementsByTagName("song");
            for (int i = 0; i < nList.getLength(); i++) {
                Node nNode = nList.item(i);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    String title = getValue("title", eElement);
                    String bpm = getValue("bpm", eElement);
                    String desc = "" + getValue("desc", eElement);
                    // A bpm that is not an integer throws NumberFormatException and stops the
                    // loop, while songs inserted before it stay in the database.
                    int newBpm = Integer.parseInt(bpm);
                    // The long ID from InsertSetlistN is narrowed to int for the song rows.
                    manager.InsertSongN(title, newBpm, desc, (int) setlistID);
                }
            }
            Toast.makeText(context, context.getString(R.string.xml_read_OK), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.xml_read_error), Toast.LENGTH_SHORT).show();
            Log.e("XML:", "Import error...");
            e.printStackTrace();
        }
        // Closing after the catch releases the database whether or not the import failed.
        manager.closeDatabase();
    }

    //Odczyt tekstu pierwszego elementu o podanym znaczniku
    private static String getValue(String sTag, Element eElement) {
        // A missing tag makes item(0) null, so this throws outside the try and the exception goes
        // up to readXml.
        NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
        Node nValue = nlList.item(0);
        String zwracana;
        try {
            // An empty element has no child node, so the NullPointerException here is turned into
            // an empty string.
            zwracana = nValue.getNodeValue();
        } catch (NullPointerException ex) {
            zwracana = "";
        }
        return zwracana;
    }

    //Wywołanie listy wyboru pliku
    public void getFile(final Activity activity, final Context context) {
        FileChooser fileChooser = new FileChooser(activity);
        fileChooser.setExtension("xml");
        // readXml runs later, only when the user picks a file, using the context captured here.
        fileChooser.setFileListener(new FileChooser.FileSelectedListener() {
            @Override
            public void fileSelected(File file) {
                readXml(context, file);
            }
        });
        fileChooser.showDialog();
    }
}
