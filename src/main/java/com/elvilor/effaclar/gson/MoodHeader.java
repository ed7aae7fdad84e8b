/*
 * Builds mood-question cards from a tab- and newline-delimited French string. Each line gives a
 * question and three replies, and getMoodHeaders turns every line into a MoodHeader whose message
 * is the question, with ids numbered from 0. Each card reports the MOOD_HEADER view type both as
 * its card type, set in the constructor, and through its wall item. A static factory supplies the
 * matching CardType descriptor; among the descriptor factories in these files, it is the only one
 * that also sets expiryOffset.
 */
package com.elvilor.effaclar.gson;

import com.elvilor.effaclar.wall.item.ViewType;
import com.elvilor.effaclar.wall.item.WallItem;

import java.util.ArrayList;
import java.util.List;

/**
Classe modélisant des MoodHeaders. Chaque MoodHeader comporte une question (mood) et 3 réponses correspondantes
 */
public class MoodHeader extends Card {

    private static String rawMoodHeader =
            "Comment ça va aujourd'hui ?\t" +
            "Ne t'inquiète pas, les boutons on en vient tout à bout \t" +
            "Encore un peu de courage, ta peau resplendira bientot ;\t" +
            "Au top, on va faire en sorte que ça reste ainsi !\n" +
            "Comment te sens-tu aujourd'hui ?\t" +
            "Allez courage, suivre ton traitement régulièrement t'aidera à aller mieux \t" +
            "On ne court pas un sprint mais un marathon ! Tiens bon et ça va finir par s'arranger \t" +
            "Génial, continue comme ça, si ta peau va, tout va !\n" +
            "Tu n'avais pas trop la forme la dernière fois. Comment ça va aujourd'hui ?\t" +
            "Ne lâche rien, si tu suis bien ton traitement, tout devrait s'arranger \t" +
            "Prendre soin de ta peau quotidiennement t'aidera à aller mieux \t" +
            "Au top, on va faire en sorte que ça reste ainsi !\n" +
            "Il y a 15 jours tu n'avais pas l'air d'avoir la forme. Ca va mieux aujourd'hui ?\t" +
            "Courage ! Ne baisse les bras, les résultats seront bientot là \t" +
            "Encore un petit effort, tu es si près du but \t" +
            "Ah en voilà une bonne nouvelle ! Continue comme ca :)\n" +
            "Ca allait moyen il y a 2 semaines. J'espère que ça mieux aujourd'hui et que tes boutons sont en voie d'extinction ? \t" +
            "Continues de suivre ton traitement, on y croit \t" +
            "Garde espoir, les beaux jours arrivent bientot,continue de bien traiter ta peau\t" +
            "SUPER ! La chasse aux boutons a donc\u00a0été efficace !\n" +
            "Ca va mieux que la dernière fois ?\t" +
            "Fais confiance à ton traitement, il est ton meilleur allié \t" +
            "Ne te laisse pas décourager, on en voit presque le bout \t" +
            "Génial, rien de tel que de voir le fruit de ses efforts :)\n" +
            "Aux dernières nouvelles, tout allait bien ! C'est toujours le cas ?\t" +
            "Haut les coeurs, on ne perd pas espoir, tu finiras pas vaincre tes imperfections\u00a0en suivant bien ton traitement\t" +
            "On est sur la bonne voie, le traitement commence à faire son effet, encore un peu de patience\u00a0:\t" +
            "GREAT ! Continue de bien bichonner ta peau\n" +
            "Tu étais au top il y a 15 jours, j'espère que ça continue et que ta peau est toujours clean. Comment ça va d'ailleurs en ce moment ?\t" +
            "Encore un peu de courage, continue de bien respecter et soigner ta pea\t" +
            "Patience, les effets devraient se faire ressentir bientot !\t" +
            "Super ! You are the best :)";

    /**
     * Within this class only getMoodHeaders sets the answers; a MoodHeader made with the plain
     * constructor keeps them null.
     */
    private String answer1;

    private String answer2;

    private String answer3;

    /**
     * Not set by getMoodHeaders, so the parsed cards keep 0 until setHalfDayNo is called.
     */
    private int halfDayNo;



    public MoodHeader(){
        this.setCardType(ViewType.MOOD_HEADER.getId());
    }


    public String getAnswer1() {
        return answer1;
    }

    public String getAnswer2() {
        return answer2;
    }

    public String getAnswer3() {
        return answer3;
    }

    /**
     * Cette méthode crée une liste de MoodHeader à partir de la chaine de caractères contenue dans rawMoodHeader
     */
    public static List<Card> getMoodHeaders(){

        // Every call builds new objects, so changes made to one returned list do not affect
        // another.
        List<Card> moodHeaders = new ArrayList<>();

        int index = 0;

        // Splits on newline first, so each record must keep all four of its fields on one line.
        String[] tab_intermediaire = rawMoodHeader.split("\n");

        for(String formedMoodHeader : tab_intermediaire) {
            // A record with fewer than four tab-separated fields makes the indexing below throw
            // ArrayIndexOutOfBoundsException. String.split also drops trailing empty fields, so a
            // record ending in a tab with no reply counts as short.
            String[] create_moodHeader = formedMoodHeader.split("\t");

            MoodHeader moodHeader = new MoodHeader();
            moodHeader.message = create_moodHeader[0];
            moodHeader.answer1 = create_moodHeader[1];
            moodHeader.answer2 = create_moodHeader[2];
            moodHeader.answer3 = create_moodHeader[3];
            // Ids follow record order: the first question gets 0 and the eighth gets 7.
            moodHeader.id = index;
            moodHeaders.add(moodHeader);
            index++;
        }

        return moodHeaders;

    }

    @Override
    public WallItem getWallItemClass() {
        return new WallItem(this) {
            @Override
            public int getViewType() {
                return ViewType.MOOD_HEADER.getId();
            }
        };
    }

    //data :
    public void setHalfDayNo(int halfDayNo){
        this.halfDayNo = halfDayNo;
    }
    public int getHalfDayNo(){
        return halfDayNo;
    }


    //gabarit util :
    public static CardType getMoodHeaderCardType() {
        return new CardType() {
            {
                setId(ViewType.MOOD_HEADER.getId());
                setLocalisedTitle("Mood Header");
                setTitle("Mood Header");
                expiryOffset = 10;
            }
        };
    }


}
