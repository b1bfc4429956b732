/*
 * Holds the built-in example songs for each interval in one static map, filled once when the class
 * is first loaded. Keys are signed interval numbers, positive for ascending and negative for
 * descending, and each list keeps the order in which its songs were added. That order matters
 * because the rest of the code stores a song choice as its index into the list for its key, and
 * reads index 0 when nothing has been stored.
 */
package app.songs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stores the list of example songs for each interval, keyed by the signed interval number.
 */
public abstract class SongCatalog {
    /**
     * This is a raw HashMap, so callers cast what get returns to List<Song>. Keys are boxed
     * Integer values, and a lookup with another numeric type such as a Long finds nothing and
     * returns null.
     */
    public static final HashMap songsByInterval = new HashMap<Integer, List<Song>>();

    static {
        // Every key from 1 to 12 and from -1 to -12 gets at least one song here, so
        // SongsFragment's lookup for any of those intervals always finds a list.
        SongCatalog.addSong(1, new Song("White Christmas", "Irving Berlin", "in \"I'm - dreaming\"", "https://youtu.be/_yAcmCN-gFo?t=71"));
        SongCatalog.addSong(1, new Song("The Pink Panther", "Movie Theme", "first interval", "https://youtu.be/HhHwnrlZRus"));
        SongCatalog.addSong(1, new Song("A Hard Day's Night","The Beatles", "in \"It's - been\"", "https://youtu.be/70QfHtKdh_0"));

        SongCatalog.addSong(-1, new Song("Für Elise", "Ludwig van Beethoven", "first interval", "https://youtu.be/_mVW8tgGY_w"));
        SongCatalog.addSong(-1, new Song("Stella by Starlight", "Victor Young", "in \"The - song\"", "https://youtu.be/xDQ-Erg3KlQ"));

        // Example of the index scheme: for key 2, Silent Night is index 0 and Happy Birthday is
        // index 1, so a stored index of 1 for interval 2 selects Happy Birthday.
        SongCatalog.addSong(2, new Song("Silent Night", "Franz Xaver Gruber", "first syllable", "https://youtu.be/UNpiQwgStNA?t=11"));
        SongCatalog.addSong(2, new Song("Happy Birthday", "Patty and Mildred Hill", "in \"Happy - birtday\"", ""));

        SongCatalog.addSong(-2, new Song("Yesterday", "The Beatles", "in \"Yes-terday\"", "https://youtu.be/NrgmdOz227I?t=4"));
        SongCatalog.addSong(-2, new Song("Eight Days a Week", "The Beatles", "in \"Ooh - I need\"", "https://youtu.be/VadngOGKlP0"));
        SongCatalog.addSong(-2, new Song("Satin Doll", "Duke Ellington", "first interval", "https://youtu.be/TrytKuC3Z_o"));

        SongCatalog.addSong(3, new Song("Greensleeves", "Folk song", "in \"A-las\"", "https://youtu.be/twix9KfES9Y"));
        SongCatalog.addSong(3, new Song("Georgia On My Mind", "Hoagy Carmichael", "in \"Geor-gia\"", "https://youtu.be/fRgWBN8yt_E"));
        SongCatalog.addSong(3, new Song("Light my Fire", "The Doors", "in \"You-know\"", "https://youtu.be/deB_u-to-IE"));

        SongCatalog.addSong(-3, new Song("Hey Jude", "The Beatles", "in \"Hey - Jude\"", "https://youtu.be/mQER0A0ej0M"));
        SongCatalog.addSong(-3, new Song("Misty", "Erroll Garner", "in \"Look - at\"", "https://youtu.be/rPOlakkBlj8?t=14"));
        SongCatalog.addSong(-3, new Song("Swing Low, Sweet Chariot", "spiritual", "in \"Swing - low\"", "https://youtu.be/Thz1zDAytzU"));

        SongCatalog.addSong(4, new Song("When the Saints", "gospel hymn", "first interval", "https://youtu.be/wyLjbMBpGDA?t=21"));
        SongCatalog.addSong(4, new Song("The Four Seasons - Spring", "Antonio Vivaldi", "first interval", "https://youtu.be/WJQgt-nKHOU"));
        SongCatalog.addSong(4, new Song("Kumbaya my Lord", "spiritual", "first interval", "https://youtu.be/1w3Lm_gu-ZY"));

        SongCatalog.addSong(-4, new Song("Summertime", "George Gershwin", "in \"Summ-er\"", "https://youtu.be/u2bigf337aU?t=8"));
        SongCatalog.addSong(-4, new Song("Symphony No. 5 - Fate", "Ludwig van Beethoven", "first downwards interval", "https://youtu.be/6z4KK7RWjmk"));
        SongCatalog.addSong(-4, new Song("Goodnight, Ladies", "folk song", "in \"Good - night\"", "https://youtu.be/wlLR_bFryAo"));

        SongCatalog.addSong(5, new Song("Amazing Grace", "Christian hymn", "in \"A-ma\"", "https://youtu.be/Obp-9BEZe1c?t=6"));
        SongCatalog.addSong(5, new Song("Here Comes the Bride", " Richard Wagner", "first upwards interval","https://youtu.be/oBt6Myv75jk?t=29"));

        SongCatalog.addSong(-5, new Song("Eine kleine Nachtmusik", "Wolfgang Amadeus Mozart","first interval of highest voice", "https://youtu.be/Qb_jQBgzU-I?t=27"));

        // Empty strings are kept as given. The adapters test hint, note and video link for
        // emptiness before showing them, so an empty value just leaves that part out.
        SongCatalog.addSong(6, new Song("The Simpsons", "Movie Theme", "", ""));
        SongCatalog.addSong(-6, new Song("Blue 7", "Sonny Rollins", "first interval of solo", "https://youtu.be/59aXJ8GvMYE?t=43"));

        SongCatalog.addSong(7, new Song("Scarborough Fair", "traditional ballad", "in \"Are you - going\"", "https://youtu.be/XEhAXQ5QQzs?t=9"));
        SongCatalog.addSong(7, new Song("Twinkle twinkle little star", "popular lullaby", "in \"Twinkle - twinkle\"", ""));
        SongCatalog.addSong(-7, new Song("It Don't Mean a Thing", "Duke Ellington", "in \"It-don't\"", ""));

        SongCatalog.addSong(8, new Song("The Entertainer", "Scott Joplin", "first interval of fifth bar", "https://youtu.be/fPmruHc4S9Q?t=6"));
        SongCatalog.addSong(8, new Song("Conquest of Paradise", "Vangelis", "", "https://youtu.be/WYeDsa4Tw0c?t=11"));
        SongCatalog.addSong(-8, new Song("Love Story", "Chick Corea", "in words \"In-my\"", "https://youtu.be/rbynfCYDfuI?t=41"));

        SongCatalog.addSong(9, new Song("My Bonnie Lies over the Ocean", "folk song", "in \"My-Bonnie\"", "https://youtu.be/YHxycdSF_uU?t=24"));
        SongCatalog.addSong(-9, new Song("Nobody Knows the Trouble I've Seen", "spiritual song", "in \"No-body\"", "https://youtu.be/SVKKRzemX_w?t=49"));

        SongCatalog.addSong(10, new Song("Somewhere", "Leonard Bernstein (West Side Story)", "in \"There's-a\"", "https://youtu.be/-BQMgCy-n6U?t=25"));
        SongCatalog.addSong(-10, new Song("Watermelon Man", "Herbie Hancock", "first interval in sax solo", "https://youtu.be/ZbHJHPTikQA?t=15"));

        SongCatalog.addSong(11, new Song("Take On Me", "A-ha", "in \"Take-on\"", "https://youtu.be/djV11Xbc914?t=53"));
        SongCatalog.addSong(-11, new Song("I Love You", "Cole Porter", "In \"I love-you\"", "https://youtu.be/nXIXknT-iQ8?t=15"));

        SongCatalog.addSong(12, new Song("Somewhere over the rainbow", "Harold Arlen", "In \"I Some-where\"", "https://youtu.be/PSZxmZmBfnU"));
        SongCatalog.addSong(-12, new Song("Willow Weep For Me", "Ann Ronell", "In \"I Will-ow\"", "https://youtu.be/MLiPCpENAM8?t=17"));

    }

    /**
     * Appends song to the list stored under intervalNo and creates that list the first time the
     * key is used. Duplicates are not checked, so adding the same song twice gives it two indices.
     */
    public static void addSong(int intervalNo, Song song) {
        List<Song> songs = (List<Song>)songsByInterval.get(intervalNo);
        // A missing key yields null, so the list is created and registered before the first
        // append.
        if (songs == null) {
            songs = new ArrayList<>();
            songsByInterval.put(intervalNo, songs);
        }
        // The append position is the index later stored in preferences. Inserting songs anywhere
        // but the end would change which song the existing saved indices point to.
        songs.add(song);
    }
}
