/*
 * Holds Report objects keyed by unique ID in a static table behind a single instance created when
 * the class loads. It also offers XML export and a filter for reports marked as templates.
 * Instance methods that change the table call the inherited update() afterwards; the static
 * clear() does not.
 */
package database;

import baseClasses.Report;
import baseClasses.UpdateEvent;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TemplateList extends UpdateEvent {
    private static Hashtable<Long, Report> ht;
    /**
     * Created during class initialization. Its constructor allocates ht, so the static methods can
     * use ht from the start.
     */
    private static TemplateList templateList = new TemplateList();

    private TemplateList() {
        ht = new Hashtable<Long, Report>();
    }

    public static TemplateList getTemplateList() {
        if(templateList == null) {
            templateList = new TemplateList();
        }

        return templateList;
    }

    public static void clear() {
        ht.clear();
    }

    public static int size() {
        return ht.size();
    }

    public Hashtable<Long, Report> getTemplateHash() {
        // Hashtable.clone copies the table but not the Reports. Callers can add or remove keys
        // without touching ht, yet they still share the Report objects.
        return (Hashtable<Long, Report>) ht.clone();
    }

    /**
     * The caller's table itself becomes ht, so later changes made through either reference show up
     * in both.
     */
    public void setTemplateList(Hashtable<Long, Report> list) {
        ht = list;
        update();
    }

    public void addTemplate(Report r) {
        ht.put(r.getUniqueID(), r);
        update();
    }

    /**
     * Stores r under the given key, which need not match r.getUniqueID().
     */
    public void replaceTemplate(Report r, Long key) {
        ht.remove(key);
        ht.put(key, r);
        update();
    }

    public void replaceTemplate(Report r) {
        ht.remove(r.getUniqueID());
        ht.put(r.getUniqueID(), r);
        update();
    }

    /**
     * Returns only reports whose isTemplate() is true, in Hashtable enumeration order.
     */
    public static ArrayList<Report> getTemplateReports() {
        ArrayList<Report> out = new ArrayList<Report>();
        Enumeration<Long> e = ht.keys();

        while(e.hasMoreElements()) {
            Long key = e.nextElement();
            if(ht.get(key).isTemplate()) {
                out.add(ht.get(key));
            }
        }

        return out;
    }

    public Report getTemplate(Long key) {
        return ht.get(key);
    }

    public void deleteTemplate(Long key) {
        ht.remove(key);
        update();
    }

    /**
     * Unlike the Hashtable overload, this one empties and refills the existing table. When two
     * reports share an ID, the later one in the list wins.
     */
    public void setTemplateList(ArrayList<Report> list) {
        ht.clear();
        for(Report r : list) {
            ht.put(r.getUniqueID(), r);
        }

        update();
    }

    public static ArrayList<String> getTemplatesXML() {
        ArrayList<String> out = new ArrayList<String>();
        out.add("<ReportTemplates>");

        Enumeration<Long> e = ht.keys();

        while(e.hasMoreElements()) {
            Long key = e.nextElement();
            ArrayList<String> r = new ArrayList<String>();
            r = ht.get(key).toXML();
            for(String s : r) {
                out.add("  " + s);
            }
        }

        out.add("</ReportTemplates>");
        return out;
    }
}
