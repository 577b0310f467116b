/*
 * Builds one A4 PDF report with iText and hands it to an external viewer. A caller first runs
 * openDocument, which creates the output file and opens the shared document and writer. Metadata,
 * centered titles, plain paragraphs and tables are then appended in call order, and closeDocument
 * finishes the file before viewPDF launches it. Each content method rebuilds the shared paragraph
 * field and adds it to the document. Failures are logged rather than thrown, so one failed step
 * does not stop later ones.
 */
package com.zendabex.businessmanager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class TemplatePDF {

    /**
     * Used by viewPDF to start the viewer; callers may pass an application context, which is why
     * the intent carries FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;
    /**
     * Set by createFile and read by the writer and by viewPDF, so viewPDF only finds a file after
     * openDocument has run on this same instance.
     */
    private File outputFile;
    private Document document;
    private PdfWriter writer;
    /**
     * Scratch container reassigned by every add method; addChildP appends into whatever it
     * currently holds.
     */
    private Paragraph paragraph;
    /**
     * Sizes are in points: titles use 20, 18 and 15, while body and table text use 9.
     */
    private Font fTitle = new Font(Font.FontFamily.TIMES_ROMAN, 20, Font.UNDERLINE);
    private Font fSubTitle = new Font(Font.FontFamily.TIMES_ROMAN, 18, Font.BOLD);
    private Font fText = new Font(Font.FontFamily.TIMES_ROMAN, 9, Font.NORMAL);
    private Font fHighText = new Font(Font.FontFamily.TIMES_ROMAN, 9, Font.BOLD);
    private Font fTitleDate = new Font(Font.FontFamily.TIMES_ROMAN, 15, Font.BOLD);


    public TemplatePDF(Context context) {
        this.context = context;
    }

    /**
     * Must run before any add method, since those all use document; an exception here is only
     * logged, leaving document unset. PdfWriter.getInstance binds the document to the file stream,
     * so content added later is written to outputFile.
     */
    public void openDocument(){
        createFile();
        try {
            document = new Document(PageSize.A4);
            writer = PdfWriter.getInstance(document, new FileOutputStream(outputFile));
            document.open();
        } catch (Exception e) {
            Log.e("openDocument", e.toString());
        }
    }

    private void createFile() {
        // The file always has the same name in the same folder, so each report replaces the
        // previous one; mkdirs runs only when the folder is missing.
        File folder = new File(Environment.getExternalStorageDirectory().toString(), "Business Manager");
        if (!folder.exists())
            folder.mkdirs();
        outputFile = new File(folder, "Business_Manager.pdf");
    }

    public void closeDocument(){
        // Closing writes out the pages and closes the file stream, so viewPDF should come after
        // this to open a complete file.
        document.close();
    }

    /**
     * Needs the document created by openDocument; the three values become the PDF's title, subject
     * and author fields.
     */
    public void addMetaData(String title, String subject, String author) {
        document.addTitle(title);
        document.addSubject(subject);
        document.addAuthor(author);
    }

    public void addTitles(String title, String subTitle, String date, boolean TOPDate) {
        try {
            // A fresh outer paragraph holds the title, subtitle and optional date lines, each
            // centered by addChildP, followed by 10 points of space. Example: TOPDate false gives
            // two lines, true adds a third reading "Date : " plus the given text.
            paragraph = new Paragraph();
            addChildP(new Paragraph(title, fTitle));
            addChildP(new Paragraph(subTitle, fSubTitle));
            if (TOPDate) {
                addChildP(new Paragraph("Date : "+date, fTitleDate));
            }
            paragraph.setSpacingAfter(10);
            document.add(paragraph);
        } catch (Exception e) {
            Log.e("addTitles", e.toString());
        }
    }

    /**
     * Relies on the caller having just set paragraph; the child is centered and nested inside that
     * outer paragraph.
     */
    private void addChildP(Paragraph childParagraph) {
        childParagraph.setAlignment(Element.ALIGN_CENTER);
        paragraph.add(childParagraph);
    }

    public void addParagraph(String text, int align) {
        try {
            // align takes an iText Element alignment constant such as Element.ALIGN_CENTER.
            paragraph = new Paragraph(text, fText);
            paragraph.setAlignment(align);
            document.add(paragraph);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    public void createfooter(ArrayList<String[]> clients){
        try {
            paragraph = new Paragraph();
            paragraph.setFont(fText);

            // Three columns in a 4:2:1 ratio across the full width; cells wrap to a new row after
            // every third one, so each String[] should hold three entries to keep rows aligned.
            PdfPTable pdfPTable = new PdfPTable(3);
            pdfPTable.setWidths(new int[]{4,2,1});
            pdfPTable.setWidthPercentage(100);
            PdfPCell pdfPCell;
            int indexC = 0;
            while (indexC < clients.size()) {
                String[] string = clients.get(indexC++);
                int indexP = 0;
                while(indexP < string.length) {
                    pdfPCell = new PdfPCell(new Phrase(string[indexP++]));
                    // indexP has already been incremented, so 1 means the first cell of a row; it
                    // goes left and the later cells go right.
                    if (indexP==1) {
                        pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);}
                    else{
                        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);}
                    pdfPCell.setFixedHeight(20);
                    // indexC is post-incremented too, so it equals clients.size() only while the
                    // last row is built. Example: with three rows, rows one and two are borderless
                    // and row three keeps its borders.
                    if (indexC != (clients.size())){
                        pdfPCell.setBorder(Rectangle.NO_BORDER);
                    }
                    pdfPTable.addCell(pdfPCell);
                }
            }
            paragraph.add(pdfPTable);
            document.add(paragraph);
        } catch (Exception e) {
            Log.e("createheader", e.toString());
        }
    }

    public void createstock(String[] header, ArrayList<String[]> clients){

        try {
            paragraph = new Paragraph();
            paragraph.setFont(fText);
            paragraph.setSpacingBefore(1);

            // setWidths needs one entry per column, so header must have exactly three entries; any
            // other length throws, the catch below logs it, and no table is added.
            PdfPTable pdfPTable = new PdfPTable(header.length);
            pdfPTable.setWidths(new int[]{1,5,1});
            pdfPTable.setWidthPercentage(70);


            PdfPCell pdfPCell;
            int indexC = 0;
            while (indexC < header.length) {
                // Header cells use the bold 9-point font and are centered; body cells below are
                // left-aligned with a fixed 15-point height.
                pdfPCell = new PdfPCell(new Phrase(header[indexC++], fHighText));
                pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                pdfPTable.addCell(pdfPCell);
            }

            indexC = 0;
            Log.i("h",""+clients.size());
            while (indexC < clients.size()) {
                String[] string = clients.get(indexC++);
                int indexP = 0;
                while(indexP < string.length) {
                    pdfPCell = new PdfPCell(new Phrase(string[indexP++], fText));
                    pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    pdfPCell.setFixedHeight(15);
                    pdfPTable.addCell(pdfPCell);
                }
            }
            paragraph.add(pdfPTable);
            document.add(paragraph);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }

    }

    public void createheader(ArrayList<String[]> clients){
        try {
            paragraph = new Paragraph();
            paragraph.setFont(fText);

            // Two equal columns at full width with no borders; the first cell of each row is
            // left-aligned and the rest right-aligned.
            PdfPTable pdfPTable = new PdfPTable(2);

            pdfPTable.setWidthPercentage(100);
            PdfPCell pdfPCell;
            int indexC = 0;
            while (indexC < clients.size()) {
                String[] string = clients.get(indexC++);
                int indexP = 0;
                while(indexP < string.length) {
                    pdfPCell = new PdfPCell(new Phrase(string[indexP++]));
                    if (indexP==1) {
                        pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);}
                    else{
                        pdfPCell.setHorizontalAlignment(Element.ALIGN_RIGHT);}
                    pdfPCell.setFixedHeight(20);
                    pdfPCell.setBorder(Rectangle.NO_BORDER);
                    pdfPTable.addCell(pdfPCell);
                }
            }
            paragraph.add(pdfPTable);
            document.add(paragraph);
        } catch (Exception e) {
            Log.e("createheader", e.toString());
        }

    }

    public void createTable(String[] header, ArrayList<String[]> clients, boolean Product)
    {
        try {
            paragraph = new Paragraph();
            paragraph.setFont(fText);
            paragraph.setSpacingBefore(1);

            PdfPTable pdfPTable = new PdfPTable(header.length);
            // Product picks four columns in a 1:2:3:1 ratio, otherwise six columns in 1:4:1:1:1:1;
            // header.length must match the chosen layout or setWidths throws and the table is
            // skipped.
            if (Product) {
                pdfPTable.setWidths(new int[]{1,2,3,1});
            }else {pdfPTable.setWidths(new int[]{1,4,1,1,1,1});}
            pdfPTable.setWidthPercentage(100);


            PdfPCell pdfPCell;
            int indexC = 0;
            while (indexC < header.length) {
                pdfPCell = new PdfPCell(new Phrase(header[indexC++], fHighText));
                pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                pdfPTable.addCell(pdfPCell);
            }

            indexC = 0;
            Log.i("h",""+clients.size());
            while (indexC < clients.size()) {
                String[] string = clients.get(indexC++);
                int indexP = 0;
                while(indexP < string.length) {
                    pdfPCell = new PdfPCell(new Phrase(string[indexP++], fText));
                    pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    pdfPCell.setFixedHeight(15);
                    pdfPTable.addCell(pdfPCell);
                }
            }
            paragraph.add(pdfPTable);
            document.add(paragraph);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    public void viewPDF(Activity activity){

        if (Build.VERSION.SDK_INT >= 24) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // outputFile is only set once openDocument has run on this instance, so viewPDF must come
        // after it.
        if (outputFile.exists()) {
            Uri path = Uri.fromFile(outputFile);
            Intent pdfintent = new Intent(Intent.ACTION_VIEW);
            try {
                pdfintent.setDataAndType(path, "application/pdf");
                pdfintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(pdfintent);
            } catch (ActivityNotFoundException e) {
                pdfintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pdfintent.setData(Uri.parse("market://details?id=" + "com.adobe.reader"));
                try {
                    context.startActivity(pdfintent);
                } catch (ActivityNotFoundException noStore) {
                    // No app store either; the message below is all the user gets.
                }
                // This message is shown whether or not the store page opened.
                Toast.makeText(activity.getApplicationContext(), "No application found for pdf", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(activity.getApplicationContext(), "No application found for pdf", Toast.LENGTH_LONG).show();
        }
    }

}
