/*
 * Defines one encouragement card kind: a JSON array of seven message templates, a wall item whose
 * view type is ENCOURAGEMENT_TYPE_1, and a factory for the matching CardType descriptor. The JSON
 * text and the CardType factory are static, so they can be reached without an instance. The wall
 * item is built per card and wraps that card. Unlike the second encouragement kind, no parser for
 * this JSON is defined here.
 */
package com.elvilor.effaclar.gson;

import com.elvilor.effaclar.wall.item.ViewType;
import com.elvilor.effaclar.wall.item.WallItem;

public class EncouragementType1 extends EncouragementType {

    /**
     * Holds seven objects, each with card_type 101 and a French message. Some messages span
     * several lines and carry bracketed percentages such as [30]% or [80%] written directly into
     * the text.
     */
    public static String rawEncouragements = "[\n" +
            "  {\n" +
            "    \"card_type\": 101,\n" +
            "    \"message\":\"[30]%\n" +
            "argh... ton score de routine est à [30]% :-(\n" +
            "Mais rien n'est joué ! Il est encore temps de rattraper tout ça. Pense bien à soigner ton acné dans les prochains jours, tu verras, tu me remercieras ;)\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"card_type\": 101,\n" +
            "    \"message\":\"Alors ? On a oublié de suivre son traitement pour l'acné ? [30%] tu peux mieux faire j'en suis sûr ! Allez courage\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"card_type\": 101,\n" +
            "    \"message\":\"Ton score de routine n'est pas vraiment top... Tu as du mal à te motiver ? Pense à la peau magnifique que tu auras en suivant ton traitement ;)\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"card_type\": 101,\n" +
            "    \"message\":\"Tu as atteint [80%] de score de routine !! C'est génial ! Allez on vise les 100% ? T'es un champion\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"card_type\": 101,\n" +
            "    \"message\":\"[80]% !\n" +
            "Well done ! Ton score de routine est [80]%\n" +
            "Les effets sur ta peau devraient se faire ressentir :-)\n" +
            "Continue comme ça !\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"card_type\": 101,\n" +
            "    \"message\":\"Ton score de routine est encore à [80%] ! Quel talent ! Allez on continue comme ça\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"card_type\": 101,\n" +
            "    \"message\":\"100% !! Je n'ai jamais vu quelqu'un d'aussi assidû ! Féliciations\"\n" +
            "  }\n" +
            "]";


    @Override
    public WallItem getWallItemClass() {
        // An anonymous subclass makes every card of this kind report the same view type, which
        // decides how the wall renders it.
        return new WallItem(this) {
            @Override
            public int getViewType() {
                return ViewType.ENCOURAGEMENT_TYPE_1.getId();
            }
        };
    }

    public static CardType getEncouragementType1CardType() {
        // Uses double-brace initialisation: the instance initialiser sets id from the view type,
        // so the descriptor and the wall item share one identifier.
        return new CardType() {
            {
                setId(ViewType.ENCOURAGEMENT_TYPE_1.getId());
                setLocalisedTitle("ENCOURAGEMENT");
                setTitle("Encouragement");
            }
        };
    }



}
