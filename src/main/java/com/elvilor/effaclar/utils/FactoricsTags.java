/*
 * Holds the plain string tags used across the app, grouped by the comments into tutorial steps,
 * interface screens, diagnostic answers and content kinds, actions and menu entries. Every tag is
 * a public static field that is not final, so any code can reassign it. The one method derives
 * tutorial swipe tags from a step number.
 */
package com.elvilor.effaclar.utils;

public class FactoricsTags {

    // TUTO
    public static String FIRST_LAUNCH = "first_run";
    public static String APP_WAKES_UP = "wake_up";
    public static String SWIPE_1_2_TUTO = "tuto_1_2";
    public static String SWIPE_2_3_TUTO = "tuto_2_3";
    public static String SWIPE_3_4_TUTO = "tuto_3_4";
    public static String TUTO_CLOSED = "tuto_closed";

    /**
     * Builds the tag for swiping from step a to step a+1. For a = 2 it gives "tuto_2_3", the same
     * value as SWIPE_2_3_TUTO, so both forms compare equal with equals.
     */
    public static String SWIPE_a_b(int a) {
        return "tuto_" + a + "_" + (a+1);
    }

    // INTERFACE
    public static String DIAG_PAGE_GENDER = "diag_page_gender";
    public static String DIAG_PAGE_NAME = "diag_page_name";
    /**
     * This value keeps "DOB" in upper case, unlike the other tag values.
     */
    public static String DIAG_PAGE_DOB = "diag_page_DOB";
    public static String DIAG_PAGE_DERMATO = "diag_page_dermato";
    public static String DIAG_PAGE_TRAITEMENT = "diag_page_traitement";
    public static String DIAG_PAGE_PRENDRE_MEDICAMENTS = "diag_page_prendre_medicaments";
    public static String DIAG_PAGE_MERCI = "diag_page_merci";

    public static String WALL = "wall";
    public static String PROFIL = "profil";
    public static String CAMERA_VIEW = "camera_view";
    public static String NOTES_VIEW = "notes_view";
    public static String SELFIE = "selfie";
    public static String MENU = "menu";

    // DIAGNOSTIC
    public static String GARCON = "garcon";
    public static String FILLE = "fille";

    public static String OUI = "oui";
    public static String NON = "non";

    public static String NOT_YET = "not_yet";

    public static String ANTIBIOTIQUES = "antibiotiques";
    public static String CREME = "creme";
    public static String BOTH = "both";
    public static String NONE = "none";

    public static String MATIN = "matin";
    public static String SOIR = "soir";
    public static String MATIN_SOIR = "matin_soir";

    public static String ROUTINE = "routine";
    public static String EXPERT = "expert";
    public static String ARTICLE = "article";
    public static String VRAI_FAUX = "vrai_faux";
    public static String CHIFFRES = "chiffres";
    public static String COMPRENDE = "comprende";
    public static String CONSEILS = "conseils";
    public static String VIDEOS_EXPERT = "videos_expert";
    public static String REGLE = "regle";
    public static String VIDEO_USAGE = "video_usage";


    public static String PRODUCT = "product";


    // ACTIONS
    public static String FILTER = "filter";
    public static String TAKE_SELFIE = "take_selfie";
    public static String NOTES = "notes";
    public static String AJOUTER_TRAITEMENT = "ajouter_traitement";
    public static String AJOUTER_DERMATOLOGUE = "ajouter_dermatologue";
    public static String AJOUTER_RENDEZVOUS = "ajouter_rendezvous";
    public static String MAIL = "mail";
    public static String TEL = "tel";
    public static String CARTE = "carte";



    // MENU
    public static String MON_WALL = "mon_wall";
    public static String MON_PROFIL = "mon_profil";
    public static String LA_GAMME_EFFACLAR = "la_gamme_effaclar";
    public static String PARAMETERS = "parameters";
    public static String JEU_EFFACLAR_DUO = "jeu_effaclar_duo";


}
