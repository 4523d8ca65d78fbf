/*
 * Holds the text pulled from one parsed detail page, with a type code choosing the selectors. Type
 * 3 reads poem lines, meanings, tags, appreciation and author notes. Type 2 reads meanings,
 * source, examples, synonyms, antonyms, story and word chain. Type 1 reads a header, meanings,
 * idiom, synonyms, antonyms, miyu, encyclopedia and translation. Every String field starts at a
 * placeholder or empty value and is overwritten only when its selector matches. Being
 * Serializable, an instance can be put into an Intent or Bundle.
 */
package app.poem;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.Serializable;
import java.util.ArrayList;

public class PoemDetail implements Serializable {

    /**
     * 暂无 is the placeholder kept for sections the page lacks; detailMean and author start empty
     * instead.
     */
    public String header="暂无", basicMean="暂无",detailMean="", idiom="暂无", synonym="暂无", antonym="暂无",miyu="暂无", encyclopedia="暂无", translation="暂无",
            source="暂无", example="暂无", story="暂无",wordChain="暂无",author="", tag="暂无";
    /**
     * Only type 3 fills lines and meanings; for other types they stay null.
     */
    public ArrayList<String> lines;
    public ArrayList<String> meanings;
    public String appreciation = "暂无";
    public String authorInfo = "暂无";


    public String getAntonym() {
        return antonym;
    }

    public String getAuthorInfo() {
        return authorInfo;
    }

    public String getEncyclopedia() {
        return encyclopedia;
    }

    public String getBasicMean() {
        return basicMean;
    }

    public String getDetailMean() {
        return detailMean;
    }

    public String getExample() {
        return example;
    }

    public String getSource() {
        return source;
    }

    public String getHeader() {
        return header;
    }

    public String getAuthor() {
        return author;
    }

    public String getWordChain() {
        return wordChain;
    }

    public String getAppreciation() {
        return appreciation;
    }

    public String getStory() {
        return story;
    }

    public String getSynonym() {
        return synonym;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Null unless built with type 3.
     */
    public ArrayList<String> getLines() {
        return lines;
    }

    /**
     * Null unless built with type 3; empty when a type 3 page has no #means_p.
     */
    public ArrayList<String> getMeanings() {
        return meanings;
    }

    public String getTranslation() {
        return translation;
    }

    public String getMiyu() {
        return miyu;
    }

    public String getIdiom() {
        return idiom;
    }

    /**
     * type picks the selector set; a value other than 1, 2 or 3 matches no case and leaves every
     * default in place.
     */
    public PoemDetail(Element source, int type) {
        switch (type) {
            case 3: {
                Elements authorEle = source.select("#poem-detail-header > div.poem-detail-header-info > .poem-detail-header-author");
                Elements lineElements = source.select("#body_p");
                Elements meaningElements = source.select("#means_p");
                Elements tagEles = source.select("#poem-detail-header > div.poem-tags-container > div.poem-tags-content > a");
                 // selectFirst returns null when nothing matches, so appreciation and authorInfo
                 // then keep their placeholders.
                 Element appreEle = source.selectFirst("#poem-detail-shangxi > div:nth-child(3)");
                 Element authorInfoEle = source.selectFirst("#poem-detail-author > div.poem-detail-item-content > div > div");
                // With no matching author node, the empty Elements gives text() an empty string,
                // so author stays empty.
                if (authorEle != null)
                    this.author = authorEle.text();
                // Elements.toString() is the joined outer HTML, empty only when #body_p matched
                // nothing; then the lines fall back to the header content block's text, one entry
                // per matched element.
                if (!lineElements.toString().equals(""))
                    this.lines = new ArrayList<>(lineElements.eachText());
                else
                {
                     Elements content = source.select("#poem-detail-header > div.poem-detail-item-content");
                    this.lines = new ArrayList<>(content.eachText());
                }
                // With no #means_p elements, meanings becomes an empty list, not null.
                if (meaningElements != null)
                    this.meanings =new ArrayList<>(meaningElements.eachText());
                if (tagEles!=null)
                    this.tag = tagEles.eachText().toString();
                if (appreEle!=null)
                    this.appreciation = appreEle.text();
                if (authorInfoEle!=null)
                    this.authorInfo=authorInfoEle.text();
            }
            break;
            case 2: {
                // Each lookup below gives null on no match, and the guarded assignments then leave
                // that field's default.
                Element basicMeanElement = source.selectFirst("#basicmean-wrapper > div.tab-content.srow > dl > dt");
                Element detailMeanElement = source.selectFirst("#detailmean-wrapper > div.tab-content");
                Element sourceElement = source.selectFirst("#source-wrapper > div");
                Element exampleElement = source.selectFirst("#liju-wrapper > div");
                // synonym and antonym are looked up with getElementById and a bare name rather than a selector
                // string.
                Element synonymElement = source.getElementById("synonym");
                Element antonymElement = source.getElementById("antonym");
                Element storyElement = source.selectFirst("#story-wrapper > div");
                Element wordChainElement = source.selectFirst("#jielong-wrapper > div.tab-content");

                if (basicMeanElement != null)
                    this.basicMean = basicMeanElement.text();
                if (detailMeanElement != null)
                    this.detailMean=detailMeanElement.text();
                if (sourceElement != null)
                    this.source=sourceElement.text();
                if (synonymElement != null)
                    this.synonym=synonymElement.text();
                if (antonymElement != null)
                    this.antonym = antonymElement.text();
                if (exampleElement != null)
                    this.example = exampleElement.text();
                if (storyElement != null)
                    this.story = storyElement.text();
                if (wordChainElement != null)
                    this.wordChain = wordChainElement.text();
            }
            break;
            case 1: {
                Element headerElement = source.getElementById("header-list");
                // Unlike type 2, this takes the whole basic-meaning tab, not just its first dt.
                Element basicMeanElement = source.selectFirst("#basicmean-wrapper > div.tab-content");
                Element detailMeanElement = source.selectFirst("#detailmean-wrapper > div.tab-content");
                Element idiomElement = source.selectFirst("#zuci-wrapper > div");
                // These are the same id lookups as type 2, so both types fill synonym and antonym
                // from the same page ids.
                Element synonymElement = source.getElementById("synonym");
                Element antonymElement = source.getElementById("antonym");
                Element miyuElement = source.selectFirst("#miyu-wrapper > div.tab-content.miyu-wrapper");
                // nth-child(2) takes the wrapper child that is second among its siblings.
                Element encyElement = source.selectFirst("#baike-wrapper > div:nth-child(2)");
                Element translationElement = source.selectFirst("#fanyi-wrapper > div > dl");

                if (headerElement != null)
                    this.header = headerElement.text();
                if (basicMeanElement != null)
                    this.basicMean = basicMeanElement.text();
                if (detailMeanElement != null)
                    this.detailMean = detailMeanElement.text();
                if (idiomElement != null)
                    this.idiom = idiomElement.text();
                if (synonymElement != null)
                    this.synonym = synonymElement.text();
                if (antonymElement != null)
                    this.antonym = antonymElement.text();
                if (miyuElement != null)
                    this.miyu = miyuElement.text();
                if (encyElement != null)
                    this.encyclopedia=encyElement.text();
                if (translationElement != null)
                    this.translation = translationElement.text();
                // This break sits inside the block while types 3 and 2 break after theirs; the
                // effect is the same.
                break;
            }
        }
    }



}
