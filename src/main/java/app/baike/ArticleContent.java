package app.baike;

import j.a.c_2;
import j.a.i.g_2;
import j.a.i.i_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArticleContent implements Serializable {
    public boolean flatten;
    public String title;
    public String summary;
    public List<String> sections = new ArrayList<>();
    public String info;

    public ArticleContent(g_2 arti, boolean flattenSections) {
        flatten = flattenSections;
        // The order matters. Existing " src=" is renamed first, so the src= attributes made from
        // data-png= and data-src= are kept. The other way round, "data-src=" would become " src="
        // and then "old-src=".
        String newArticle = arti.o0().replaceAll(" src="," old-src=").replaceAll("data-png=","src=").replaceAll("data-src=","src=");
        i_2 document = c_2.b(newArticle);
        i_2 contents = document.A0("div.main-content");
        i_2 newTitle = document.A0(".lemmaWgt-lemmaTitle-title");
        i_2 title_h1;
        i_2 title_h2;
        if (newTitle != null) {
            title_h2 = newTitle.A0("h2");
            title_h1 = newTitle.A0("h1");
            // With no h2 the title is the h1 alone; otherwise h2 follows h1.
            if (title_h2 == null)
                title = title_h1.toString();
            else title = title_h1.toString() + title_h2.toString();
        }
        // Without the main content only the title is set; summary and info stay null and sections
        // stays empty.
        if (contents == null) return;
        i_2 s = contents.A0("div.lemma-summary");
        if (s != null)
            summary = s.o0();
        i_2 i = contents.A0("div.basic-info.cmn-clearfix");
        if (i != null) {

            StringBuilder stringBuilder = new StringBuilder();
            ArrayList<i_2> keys = i.z0("dt");
            ArrayList<i_2> values = i.z0("dd");
            // Keys and values are paired by index, so values needs at least as many entries as
            // keys.
            for (int j = 0; j < keys.size(); j++) {
                stringBuilder.append("<h3>").append(keys.get(j)).append("</h3>:\t").append(values.get(j)).append("<br>");

            }

            info = stringBuilder.toString();
        }
        j.a.k.c_2 headers = contents.k0("para-title level-2");
        j.a.k.c_2 body = contents.a0();
        List<List<i_2>> p = new ArrayList<>();
        String base;
        if (headers.size() > 0) {
            base = headers.f().z0("span").j();
            try {
                int startFrom = 0;
                int in = 0;
                for (i_2 e : headers) {
                    int index = e.h0();
                    if (in > 0)
                        p.add(in - 1, body.subList(startFrom, index - 1));
                    in++;
                    startFrom = index;
                }
                p.add(p.size(), body.subList(headers.g().h0(), body.size() - 1));
            } catch (IndexOutOfBoundsException e) {
                p.add(0, body);
            }
        } else {
            j.a.k.c_2 hasDivPara = body.i("div.para");
            if (hasDivPara.size() > 0) {
                p.add(0, body.subList(hasDivPara.f().h0(), body.size() - 1));
            } else p.add(0, new j.a.k.c_2());
            base = "";
        }
        // With one block, an extra one-element list goes in front; its size of 1 gives it the
        // fallback body text.
        if (p.size() == 1) {
            List<i_2> noSection = new ArrayList<>();
            i_2 noSectionHeader = new i_2("h2");
            noSection.add(0, noSectionHeader);
            p.add(0, noSection);
        }

        for (int i_ = 0; i_ < p.size(); i_++) {
            List<i_2> l = p.get(i_);
            i_2 span = l.get(0).A0("h2");
            // Heading used when the block's first element yields no h2.
            String es = "简略词条";
            if (span != null) {
                es = span.E0();
                // Strips as many leading characters as base has, and only when the heading is
                // longer than base.
                if (es.length() > base.length())
                    es = es.substring(base.length());
            }
            // sections holds pairs, with block i's heading at 2i and its body at 2i+1; three
            // blocks give six entries.
            sections.add(i_ * 2, "<br><br><h2>· " + es + "</h2>");
            if (l.size() > 1) {
                // Drops the first element, the heading, and the last element of the block.
                sections.add(i_ * 2 + 1, collectText(l.subList(1, l.size() - 1)).toString());
            } else sections.add(i_ * 2 + 1, "这里是知识的荒原");

        }


    }

    public String getInfo() {
        return info;
    }

    public List<String> getSections() {
        return sections;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    /**
     * When flatten is set, this descends up to four levels, appending an element whole once it has
     * no children; at the fifth level elements are appended whole whatever they contain.
     */
    public StringBuilder collectText(List<i_2> elements) {
        StringBuilder collector = new StringBuilder();
        for (i_2 e : elements) {
            List<i_2> es = e.a0();
            if (flatten) {
                if (es.size() == 0)
                    collector.append(e.toString());
                else for (i_2 e2 : es) {
                    List<i_2> es2 = e2.a0();
                    if (es2.size() == 0)
                        collector.append(e2.toString());
                    else for (i_2 e3 : es2) {
                        List<i_2> es3 = e3.a0();
                        if (es3.size() == 0)
                            collector.append(e3.toString());
                        else for (i_2 e4 : es3) {
                            List<i_2> es4 = e4.a0();
                            if (es4.size() == 0)
                                collector.append(e4.toString());
                            else for (i_2 e5 : es4) {
                                collector.append(e5.toString());
                            }
                        }
                    }
                }

            } else collector.append(e.toString());
        }
        return collector;
    }
}
