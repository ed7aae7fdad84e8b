/*
 * A challenge card: a dare with a "yes" reply and a "no" reply, the half-day it belongs to and the
 * user's answer state, all mappable from JSON by Gson. Besides deserialized cards, getChallenges
 * builds the built-in French set by parsing the tab-separated rawChallenges text.
 * getChallengeCardType builds the matching CardType.
 */
package com.elvilor.effaclar.gson;

import com.google.gson.annotations.SerializedName;
import com.elvilor.effaclar.wall.item.ViewType;
import com.elvilor.effaclar.wall.item.WallItem;

import java.util.ArrayList;
import java.util.List;

public class Challenge extends Card {

    /**
     * Gson calls this no-arg constructor before filling fields, so deserialized challenges also
     * get this id unless the JSON carries card_type.
     */
    public Challenge() {
        setCardType(ViewType.CHALLENGE.getId());
    }

    @SerializedName("half_day_no")
    private int halfDayNo;

    public void setHalfDayNo (int newValue) {
        halfDayNo = newValue;
    }

    @Override
    public WallItem getWallItemClass() {
        // Reports the CHALLENGE view type whatever card_type was deserialized.
        return new WallItem(this) {
            @Override
            public int getViewType() {
                return ViewType.CHALLENGE.getId();
            }
        };
    }

    @SerializedName("challenge_text")
    private String challengeText;

    @SerializedName("routine_state")
    private HalfDay.RoutineState challengeState;

    @SerializedName("yes_text")
    private String yesText;

    @SerializedName("no_text")
    private String noText;

    /**
     * Builds a fresh list on each call, with one Challenge per line of rawChallenges and ids
     * counted from 0 in line order (0 to 15 for the current text). Only the text and reply fields
     * are set, so halfDayNo stays 0 and challengeState stays null. A line with fewer than two tabs
     * throws ArrayIndexOutOfBoundsException.
     */
    public static List<Card> getChallenges () {
        List<Card> challenges = new ArrayList<>();
        int count = 0;
        for (String s : rawChallenges.split("\n")) {
            String[] splitLine = s.split("\t");
            Challenge challenge = new Challenge();
            challenge.challengeText = splitLine[0];
            challenge.yesText = splitLine[1];
            challenge.noText = splitLine[2];
            challenge.id = count;
            challenges.add(challenge);
            count++;
        }
        return challenges;
    }

    /**
     * Stores the user's answer as challengeState, which is serialized under "routine_state".
     */
    public void setIsCompleted (HalfDay.RoutineState isCompleted) {
        challengeState = isCompleted;
    }

    public HalfDay.RoutineState getChallengeState () {
        return challengeState;
    }

    public String getChallengeText () {
        return challengeText;
    }

    public String getYesText () {
        return yesText;
    }

    public String getNoText () {
        return noText;
    }

    public int getHalfDayNo () {
        return halfDayNo;
    }

    // One challenge per line: challenge text, "yes" answer and "no" answer separated by tabs.
    private static String rawChallenges = "Je ne tripote pas mes boutons de la journée !\tOK, je ne prends pas de risques, je mets mes moufles ..\thaaaa.. Non c'est trop dur de resister !\n" +
            "Je ne touche pas mes boutons de toute la semaine !\tAllez c'est parti !\tJe ne peux pas m'en empêcher !!\n" +
            "Pas de boutons percé aujourd'hui ?\tYes, je sais me retenir quand même ..\tPas sûr de résister !\n" +
            "Ne pas percer un seul bouton cette semaine !\tDéfi relevé ! De toute façon, je ne les vois même plus !\tImpossible, j'en ai un trop gros à percer !\n" +
            "J'attaque la journée avec le sourire, j'oublie mon acné !\tFacile, je n'y pense déjà plus !\tC'est trop dur, j'y pense trop souvent\n" +
            "Cette semaine, je nettoie mon visage tous les soirs avant de me coucher !\tOK ! Je vais essayer de m'en souvenir\tMe laver ! Pourquoi faire ? Je préfère avoir des boutons !\n" +
            "Je change ma photo de profil pour une plus récente !\tPas de problème, je n'ai pas honte de mon visage, même si j'ai des boutons !\tAïe, pas en ce moment, mes boutons sont trop visibles..\n" +
            "Organiser une soirée à la maison\tEuh.. Je vais demander aux parents !\tImpossible, je n'oserais jamais inviter mes amis !\n" +
            "Je m'inscris à un cours de théâtre ce mois-ci !\tChallenge accepted !\tC'est pas mon truc...\n" +
            "Je saurai jouer d'un instrument de musique dans 6 mois !\tC'est parti !\tOuh là, sans moi...\n" +
            "Je m'inscris dans un sport d'équipe. Rien de mieux pour regagner ma confiance en moi, et connaitre de nouvelles personnes\tTop ! J'ai déjà plein d'idées de clubs de sport pas loin\tJe ne trouverai pas le temps dans mon emploi du temps //je ne trouverai pas la motivation\n" +
            "J'organise une sortie en ville dans l'après-midi avec mes potes\tOk, il fait tellement beau, ca serait dommage de ne pas en profiter\tBof, Je n'ose pas demander…\n" +
            "Je prévois un ciné avec mes amis cette semaine\tYES ! les nouveaux films à l'affiche ont l'air géniaux, en plus dans le noir, ils ne verront pas mes boutons !\tJe n'aime pas trop le cinéma, je préfère télécharger et regarder des films tranquillement chez moi\n" +
            "J'invite mon crush du moment à prendre un verre avec moi\tOula… je suis pas sur(e) d'y arriver, mais je peux essayer !!\tJamais je n'oserai…elle/Il ne me regarde jamais\n" +
            "Je m'occupe un peu de moi, et je vais chez le coiffeur dans la semaine\tPourquoi pas, un changement de coupe ne me ferait pas de mal !\tJe n'ai pas très envie, c'est cher et cela prend trop de temps, en plus on est jamais sur du résultat !\n" +
            "Je poste un selfie sur Instagram\tOK ! Mes boutons se voient moins en ce moment\tHors de question, je ne pourrais pas faire un selfie potable !";

    public static CardType getChallengeCardType() {
        // Anonymous subclass whose initializer block sets the id and both titles; the activation
        // offsets stay empty and the expiry offset stays 0.
        return new CardType() {
            {
                setId(ViewType.CHALLENGE.getId());
                setLocalisedTitle("Challenge");
                setTitle("Défi");
            }
        };
    }
}
