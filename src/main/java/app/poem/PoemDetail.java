package app.poem;

import j.a.i.i_2;
import j.a.k.c_2;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Fields are public and set only by the constructor. Which ones it fills depends on type; all
 * others keep their initial values.
 */
public class PoemDetail implements Serializable {

    /**
     * Text fields start as a placeholder so a section that is absent still shows something.
     * detailMean and author start empty instead.
     */
    public String header="暂无", basicMean="暂无",detailMean="", idiom="暂无", synonym="暂无", antonym="暂无",miyu="暂无", encyclopedia="暂无", translation="暂无",
            source="暂无", example="暂无", story="暂无",wordChain="暂无",author="", tag="暂无";
    /**
     * lines and meanings have no initial value. They stay null unless type 3 sets them, so callers
     * must check for null.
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

    public ArrayList<String> getLines() {
        return lines;
    }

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
     * type 3 fills author, lines, meanings, tag, appreciation and authorInfo. Type 2 fills
     * basicMean through wordChain but not header or idiom. Type 1 adds header, idiom, miyu,
     * encyclopedia and translation. Any other value leaves every field at its initial value.
     */
    public PoemDetail(i_2 source, int type) {
        switch (type) {
            case 3: {
                c_2 authorEle = source.z0("#poem-detail-header > div.poem-detail-header-info > .poem-detail-header-author");
                c_2 shiElementsByClass = source.z0("#body_p");
                c_2 shiCiElementsByClass = source.z0("#means_p");
                c_2 tagEles = source.z0("#poem-detail-header > div.poem-tags-container > div.poem-tags-content > a");
                 i_2 appreEle = source.A0("#poem-detail-shangxi > div:nth-child(3)");
                 i_2 authorInfoEle = source.A0("#poem-detail-author > div.poem-detail-item-content > div > div");
                if (authorEle != null)
                    this.author = authorEle.j();
                // If the #body_p result prints as an empty string, lines come from the header
                // item-content selector instead.
                if (!shiElementsByClass.toString().equals(""))
                    this.lines = new ArrayList<>(shiElementsByClass.e());
                else
                {
                     c_2 content = source.z0("#poem-detail-header > div.poem-detail-item-content");
                    this.lines = new ArrayList<>(content.e());
                }
                if (shiCiElementsByClass != null)
                    this.meanings =new ArrayList<>(shiCiElementsByClass.e());
                // tag holds the string form of the whole collection, not one tag.
                if (tagEles!=null)
                    this.tag = tagEles.e().toString();
                if (appreEle!=null)
                    this.appreciation = appreEle.E0();
                if (authorInfoEle!=null)
                    this.authorInfo=authorInfoEle.E0();
            }
            break;
            case 2: {
                // Type 2 reads basicMean from the dt inside the dl, while type 1 takes the whole
                // tab-content.
                i_2 basicMeanElement = source.A0("#basicmean-wrapper > div.tab-content.srow > dl > dt");
                i_2 detailMeanElement = source.A0("#detailmean-wrapper > div.tab-content");
                i_2 sourceElement = source.A0("#source-wrapper > div");
                i_2 exampleElement = source.A0("#liju-wrapper > div");
                // synonym and antonym are looked up with j0 and a bare name rather than a selector
                // string.
                i_2 synonymElement = source.j0("synonym");
                i_2 antonymElement = source.j0("antonym");
                i_2 storyElement = source.A0("#story-wrapper > div");
                i_2 wordChainElement = source.A0("#jielong-wrapper > div.tab-content");

                if (basicMeanElement != null)
                    this.basicMean = basicMeanElement.E0();
                if (detailMeanElement != null)
                    this.detailMean=detailMeanElement.E0();
                if (sourceElement != null)
                    this.source=sourceElement.E0();
                if (synonymElement != null)
                    this.synonym=synonymElement.E0();
                if (antonymElement != null)
                    this.antonym = antonymElement.E0();
                if (exampleElement != null)
                    this.example = exampleElement.E0();
                if (storyElement != null)
                    this.story = storyElement.E0();
                if (wordChainElement != null)
                    this.wordChain = wordChainElement.E0();
            }
            break;
            case 1: {
                i_2 headerElement = source.j0("header-list");
                i_2 basicMeanElement = source.A0("#basicmean-wrapper > div.tab-content");
                i_2 detailMeanElement = source.A0("#detailmean-wrapper > div.tab-content");
                i_2 idiomElement = source.A0("#zuci-wrapper > div");
                i_2 synonymElement = source.j0("synonym");
                i_2 antonymElement = source.j0("antonym");
                i_2 miyuElement = source.A0("#miyu-wrapper > div.tab-content.miyu-wrapper");
                i_2 encyElement = source.A0("#baike-wrapper > div:nth-child(2)");
                i_2 translationElement = source.A0("#fanyi-wrapper > div > dl");

                if (headerElement != null)
                    this.header = headerElement.E0();
                if (basicMeanElement != null)
                    this.basicMean = basicMeanElement.E0();
                if (detailMeanElement != null)
                    this.detailMean = detailMeanElement.E0();
                if (idiomElement != null)
                    this.idiom = idiomElement.E0();
                if (synonymElement != null)
                    this.synonym = synonymElement.E0();
                if (antonymElement != null)
                    this.antonym = antonymElement.E0();
                if (miyuElement != null)
                    this.miyu = miyuElement.E0();
                if (encyElement != null)
                    this.encyclopedia=encyElement.E0();
                if (translationElement != null)
                    this.translation = translationElement.E0();
                break;
            }
        }
    }



}
