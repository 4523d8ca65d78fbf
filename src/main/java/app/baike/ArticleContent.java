/*
 * Turns a downloaded Baike article page into display strings: a title, a summary, an info-box
 * string and a list of HTML section strings. The constructor rewrites image attributes in the raw
 * HTML and re-parses it, then reads the title widget and the main-content block. It splits the
 * children of main-content into blocks at level-2 headers, and turns each block into a heading
 * string followed by a body string. collectText renders a block's elements and, when flatten is
 * set, descends through nested children first.
 */
package app.baike;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArticleContent implements Serializable {
    /**
     * Set once by the constructor; collectText reads it to choose between whole-element and
     * flattened output.
     */
    public boolean flatten;
    public String title;
    public String summary;
    /**
     * Alternates heading and body: index 2i is the heading of block i and 2i + 1 is its body, so
     * the size is twice the block count.
     */
    public List<String> sections = new ArrayList<>();
    public String info;

    public ArticleContent(Document page, boolean flattenSections) {
        flatten = flattenSections;
        // Order matters: original " src=" attributes become old-src first, so the src attributes
        // produced from data-png and data-src are not renamed again. The leading space keeps
        // "data-src=" from matching the first replacement.
        String html = page.html().replaceAll(" src="," old-src=").replaceAll("data-png=","src=").replaceAll("data-src=","src=");
        Element document = Jsoup.parse(html);
        Element contents = document.selectFirst("div.main-content");
        Element newTitle = document.selectFirst(".lemmaWgt-lemmaTitle-title");
        Element title_h1;
        Element title_h2;
        // The title is the outer HTML of the h1, followed by the h2's outer HTML when there is
        // one; without the title widget the title stays null.
        if (newTitle != null) {
            title_h2 = newTitle.selectFirst("h2");
            title_h1 = newTitle.selectFirst("h1");
            if (title_h2 == null)
                title = title_h1.toString();
            else title = title_h1.toString() + title_h2.toString();
        }
        // Without a main-content block only the title is filled; summary and info stay null and
        // sections stays empty.
        if (contents == null) return;
        Element summaryBlock = contents.selectFirst("div.lemma-summary");
        if (summaryBlock != null)
            summary = summaryBlock.html();
        Element infoBlock = contents.selectFirst("div.basic-info.cmn-clearfix");
        if (infoBlock != null) {

            StringBuilder stringBuilder = new StringBuilder();
            ArrayList<Element> keys = infoBlock.select("dt");
            ArrayList<Element> values = infoBlock.select("dd");
            // Pairs the j-th dt with the j-th dd, so each pair becomes "<h3>key</h3>:\t" plus the
            // value and "<br>"; dd elements beyond the number of dt elements are ignored.
            for (int j = 0; j < keys.size(); j++) {
                stringBuilder.append("<h3>").append(keys.get(j)).append("</h3>:\t").append(values.get(j)).append("<br>");

            }

            info = stringBuilder.toString();
        }
        Elements headers = contents.getElementsByClass("para-title level-2");
        Elements body = contents.children();
        List<List<Element>> blocks = new ArrayList<>();
        String prefix;
        if (headers.size() > 0) {
            // Text of the spans in the first header; it is later cut from the start of every
            // heading, e.g. prefix "AB" turns heading "ABHistory" into "History".
            prefix = headers.first().select("span").text();
            try {
                int startFrom = 0;
                int headerCount = 0;
                for (Element e : headers) {
                    // A block runs from the previous header's index up to, but not including,
                    // index - 1. With headers at 3 and 7 among 12 children, the blocks are
                    // children 3 to 5, then 7 to 10 from the line after the loop.
                    int index = e.elementSiblingIndex();
                    if (headerCount > 0)
                        blocks.add(headerCount - 1, body.subList(startFrom, index - 1));
                    headerCount++;
                    startFrom = index;
                }
                blocks.add(blocks.size(), body.subList(headers.last().elementSiblingIndex(), body.size() - 1));
            } catch (IndexOutOfBoundsException e) {
                // When any computed range is out of bounds, the whole list of children is put at
                // the front as one block.
                blocks.add(0, body);
            }
        } else {
            Elements paras = body.select("div.para");
            if (paras.size() > 0) {
                // With no level-2 headers, one block runs from the first div.para to the child
                // before the last one, or stays empty if there is no div.para.
                blocks.add(0, body.subList(paras.first().elementSiblingIndex(), body.size() - 1));
            } else blocks.add(0, new Elements());
            prefix = "";
        }
        // A single block gets a one-element block holding an empty h2 put in front of it; being
        // one element long, that block's body becomes the fixed placeholder text.
        if (blocks.size() == 1) {
            List<Element> noSection = new ArrayList<>();
            Element noSectionHeader = new Element("h2");
            noSection.add(0, noSectionHeader);
            blocks.add(0, noSection);
        }

        for (int i = 0; i < blocks.size(); i++) {
            List<Element> block = blocks.get(i);
            Element h2 = block.isEmpty() ? null : block.get(0).selectFirst("h2");
            // Heading used when the block is empty or its first element yields no h2.
            String heading = "简略词条";
            if (h2 != null) {
                heading = h2.text();
                // Strips as many leading characters as prefix has, and only when the heading is
                // longer than prefix.
                if (heading.length() > prefix.length())
                    heading = heading.substring(prefix.length());
            }
            sections.add(i * 2, "<br><br><h2>· " + heading + "</h2>");
            if (block.size() > 1) {
                // Skips the block's first element (its header) and its last element; a block of 4
                // elements renders elements 1 and 2.
                sections.add(i * 2 + 1, collectText(block.subList(1, block.size() - 1)).toString());
            } else sections.add(i * 2 + 1, "这里是知识的荒原");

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
     * When flatten is set, descends up to four levels and appends the first descendant on each
     * path that has no children; at the fifth level every child is appended whole. Without
     * flatten, each element is appended whole.
     */
    public StringBuilder collectText(List<Element> elements) {
        StringBuilder collector = new StringBuilder();
        for (Element e : elements) {
            List<Element> es = e.children();
            if (flatten) {
                if (es.size() == 0)
                    collector.append(e.toString());
                else for (Element e2 : es) {
                    List<Element> es2 = e2.children();
                    if (es2.size() == 0)
                        collector.append(e2.toString());
                    else for (Element e3 : es2) {
                        List<Element> es3 = e3.children();
                        if (es3.size() == 0)
                            collector.append(e3.toString());
                        else for (Element e4 : es3) {
                            List<Element> es4 = e4.children();
                            if (es4.size() == 0)
                                collector.append(e4.toString());
                            else for (Element e5 : es4) {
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
