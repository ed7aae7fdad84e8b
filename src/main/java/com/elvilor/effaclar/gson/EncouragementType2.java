/*
 * Defines a second encouragement kind: a two-entry JSON array (both card_type 105), a parser that
 * turns it into EncouragementType2 objects, a wall item with view type ENCOURAGEMENT_TYPE_2, and a
 * CardType factory built the same way as the first kind's.
 */
package com.elvilor.effaclar.gson;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvilor.effaclar.wall.item.ViewType;
import com.elvilor.effaclar.wall.item.WallItem;

import java.lang.reflect.Type;
import java.util.List;

public class EncouragementType2 extends EncouragementType {
    public static String rawEncouragements = "[\n" +
            "  {\n" +
            "    \"card_type\": 105,\n" +
            "    \"message\":\"+10% Bravo ! Tu as récemment réussi à augmenter ton score de routine de 10%.\n" +
            "Continue comme ça et tu pourras définitivement dire adieux à ces maudits boutons !\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"card_type\": 105,\n" +
            "    \"message\":\"Oups... Ton score de routine est en baisse :-( Pour que le traitement fonctionne, il est important de l'appliquer tous les jours !\"\n" +
            "  }\n" +
            "]";

    @Override
    public WallItem getWallItemClass() {
        return new WallItem(this) {
            @Override
            public int getViewType() {
                return ViewType.ENCOURAGEMENT_TYPE_2.getId();
            }
        };
    }

    /**
     * Parses rawEncouragements on every call, so each call returns a fresh list of two new
     * objects. Gson fills whichever fields carry the serialized names card_type and message.
     */
    public static List<EncouragementType2> getCards() {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the element type that erasure would drop, so Gson
        // builds EncouragementType2 objects instead of generic maps.
        Type encouragementType2Type = new TypeToken<List<EncouragementType2>>() {}.getType();
        List<EncouragementType2> encouragementType2s = gson.fromJson(rawEncouragements, encouragementType2Type);
        return encouragementType2s;
    }

    public static CardType getEncouragementType2CardType() {
        return new CardType() {
            {
                setId(ViewType.ENCOURAGEMENT_TYPE_2.getId());
                setLocalisedTitle("ENCOURAGEMENT");
                setTitle("Encouragement");
            }
        };
    }

}
