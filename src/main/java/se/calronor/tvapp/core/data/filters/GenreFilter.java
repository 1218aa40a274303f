/*
 * Filters listings by genre for two sections, 1 for movies and 2 for sports, each backed by a
 * fixed map from display name to id string. translate turns a name into its id for a section, and
 * the inherited excluded set holds those ids, not the names. getMovieGenres and getSportsGenres
 * return names sorted alphabetically. The matching getChecked methods return a parallel boolean
 * array that is true where the genre's id is not excluded, so index i in both arrays describes the
 * same genre. The single instance persists its set under its own preference key.
 */
package se.calronor.tvapp.core.data.filters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class GenreFilter extends AbstractFilter {

  /**
   * Keys are the names shown to the user; values are the ids that translate returns and the filter
   * stores. Both maps are static, so all callers share them.
   */
  private static HashMap<String, String> movieGenres = new HashMap<String, String>();

  static {
    movieGenres.put("Action", "1");
    movieGenres.put("Adventure", "2");
    movieGenres.put("Biography", "3");
    movieGenres.put("Comedy", "4");
    movieGenres.put("Crime Drama", "5");
    movieGenres.put("Dark Comedy", "6");
    movieGenres.put("Docudrama", "7");
    movieGenres.put("Documentary", "8");
    movieGenres.put("Drama", "9");
    movieGenres.put("Erotic", "10");
    movieGenres.put("Fantasy", "11");
    movieGenres.put("Historical Drama", "12");
    movieGenres.put("Horror", "13");
    movieGenres.put("Musical", "14");
    movieGenres.put("Mystery", "15");
    movieGenres.put("Romance", "16");
    movieGenres.put("Romantic Comedy", "17");
    movieGenres.put("Science Fiction", "18");
    movieGenres.put("Thriller", "19");
    movieGenres.put("War", "20");
    movieGenres.put("Western", "21");
    movieGenres.put("Comedy Drama", "22");
    movieGenres.put("Musical Comedy", "23");
    movieGenres.put("Adults Only", "40");
    movieGenres.put("Animated", "44");
    movieGenres.put("Anime", "45");
    movieGenres.put("Children", "78");
  }

  /**
   * Same shape as movieGenres, for section 2. Insertion order does not matter because names are
   * sorted before display, and each name appears once, so no entry overwrites another.
   */
  private static HashMap<String, String> sportsGenres = new HashMap<String, String>();

  static {
    sportsGenres.put("Aerobics", "41");
    sportsGenres.put("Archery", "47");
    sportsGenres.put("Arm wrestling", "48");
    sportsGenres.put("Auto", "52");
    sportsGenres.put("Auto racing", "53");
    sportsGenres.put("Aviation", "54");
    sportsGenres.put("Badminton", "56");
    sportsGenres.put("Ballet", "57");
    sportsGenres.put("Baseball", "58");
    sportsGenres.put("Basketball", "59");
    sportsGenres.put("Beach soccer", "60");
    sportsGenres.put("Beach volleyball", "61");
    sportsGenres.put("Biathlon", "62");
    sportsGenres.put("Bicycle", "63");
    sportsGenres.put("Bicycle racing", "64");
    sportsGenres.put("Billiards", "65");
    sportsGenres.put("Blackjack", "66");
    sportsGenres.put("Boat", "67");
    sportsGenres.put("Boat racing", "68");
    sportsGenres.put("Bobsled", "69");
    sportsGenres.put("Bowling", "71");
    sportsGenres.put("Boxing", "72");
    sportsGenres.put("Bullfighting", "73");
    sportsGenres.put("Bodybuilding", "70");
    sportsGenres.put("Canoe", "75");
    sportsGenres.put("Cheerleading", "77");
    sportsGenres.put("Cricket", "88");
    sportsGenres.put("Curling", "90");
    sportsGenres.put("Dance", "91");
    sportsGenres.put("Darts", "92");
    sportsGenres.put("Diving", "94");
    sportsGenres.put("Dog racing", "95");
    sportsGenres.put("Dog show", "96");
    sportsGenres.put("Dog sled", "97");
    sportsGenres.put("Drag racing", "98");
    sportsGenres.put("Equestrian", "102");
    sportsGenres.put("Extreme", "105");
    sportsGenres.put("Fencing", "107");
    sportsGenres.put("Field hockey", "108");
    sportsGenres.put("Figure skating", "109");
    sportsGenres.put("Fishing", "110");
    sportsGenres.put("Football", "111");
    sportsGenres.put("Gaelic football", "114");
    sportsGenres.put("Golf", "117");
    sportsGenres.put("Gymnastics", "118");
    sportsGenres.put("Handball", "119");
    sportsGenres.put("Hockey", "122");
    sportsGenres.put("Horse", "130");
    sportsGenres.put("Hunting", "133");
    sportsGenres.put("Hurling", "134");
    sportsGenres.put("Hydroplane racing", "135");
    sportsGenres.put("Indoor soccer", "136");
    sportsGenres.put("Intl basketball", "138");
    sportsGenres.put("Intl hockey", "139");
    sportsGenres.put("Intl soccer", "140");
    sportsGenres.put("Kayaking", "141");
    sportsGenres.put("Lacrosse", "142");
    sportsGenres.put("Martial arts", "145");
    sportsGenres.put("Luge", "144");
    sportsGenres.put("Motorcycle", "148");
    sportsGenres.put("Motorcycle racing", "149");
    sportsGenres.put("Motorsports", "150");
    sportsGenres.put("Mountain biking", "151");
    sportsGenres.put("Olympics", "158");
    sportsGenres.put("Outdoors", "160");
    sportsGenres.put("Pelota vasca", "164");
    sportsGenres.put("Playoff sports", "166");
    sportsGenres.put("Poker", "167");
    sportsGenres.put("Polo", "169");
    sportsGenres.put("Pool", "170");
    sportsGenres.put("Pro wrestling", "171");
    sportsGenres.put("Racquet", "173");
    sportsGenres.put("Rodeo", "177");
    sportsGenres.put("Ringuette", "176");
    sportsGenres.put("Roller derby", "178");
    sportsGenres.put("Rowing", "180");
    sportsGenres.put("Rugby", "181");
    sportsGenres.put("Running", "182");
    sportsGenres.put("Sailing", "183");
    sportsGenres.put("Shooting", "186");
    sportsGenres.put("Skateboarding", "189");
    sportsGenres.put("Skating", "190");
    sportsGenres.put("Skeleton", "191");
    sportsGenres.put("Skiing", "192");
    sportsGenres.put("Snooker", "193");
    sportsGenres.put("Snowboarding", "194");
    sportsGenres.put("Snowmobile", "195");
    sportsGenres.put("Soccer", "199");
    sportsGenres.put("Softball", "200");
    sportsGenres.put("Speed skating", "203");
    sportsGenres.put("Sports event", "204");
    sportsGenres.put("Sports talk", "206");
    sportsGenres.put("Squash", "207");
    sportsGenres.put("Sumo wrestling", "209");
    sportsGenres.put("Surfing", "210");
    sportsGenres.put("Swimming", "212");
    sportsGenres.put("Table tennis", "213");
    sportsGenres.put("Tennis", "215");
    sportsGenres.put("Triathlon", "219");
    sportsGenres.put("Volleyball", "221");
    sportsGenres.put("Water polo", "222");
    sportsGenres.put("Water skiing", "223");
    sportsGenres.put("Watersports", "224");
    sportsGenres.put("Track/field", "217");
    sportsGenres.put("Weightlifting", "226");
    sportsGenres.put("Wrestling", "227");
    sportsGenres.put("Yacht racing", "228");
    sportsGenres.put("Gaming", "229");
    sportsGenres.put("Mixed martial arts", "231");
    sportsGenres.put("Sports related", "234");
  }

  private static GenreFilter instance = null;

  /**
   * Creates the instance and sets prefsKey on first use. Later calls return the same object,
   * holding whatever set it has loaded or changed.
   */
  public static GenreFilter getInstance() {
    if (instance == null) {
      instance = new GenreFilter();
      instance.prefsKey = "prefs_filtered_genres";
    }
    return instance;
  }

  private GenreFilter() {};

  /**
   * Sections 1 and 2 look the name up in that section's map and return null for a name not in it,
   * such as "Golf" in section 1. Any other section returns the input unchanged, as the base class
   * does.
   */
  @Override
  public String translate(String input, int section) {
    if (section == 1) {
      return movieGenres.get(input);
    } else if (section == 2) {
      return sportsGenres.get(input);
    } else {
      return input;
    }
  }

  /**
   * Both movie getters use section 1, so their arrays share one order.
   */
  public String[] getMovieGenres() {
    return getFilters(1);
  }

  public boolean[] getCheckedMovieGenres() {
    return getCheckedGenres(1);
  }

  /**
   * Sports counterpart to the movie getters, using section 2.
   */
  public String[] getSportsGenres() {
    return getFilters(2);
  }

  public boolean[] getCheckedSportsGenres() {
    return getCheckedGenres(2);
  }

  /**
   * An unknown section falls through with the empty list and gives a zero-length array. Sorting
   * uses String natural order, which compares character codes, so "Archery" comes before "Arm
   * wrestling" because 'c' precedes 'm'.
   */
  private String[] getFilters(int section) {

    ArrayList<String> sortedList = new ArrayList<String>();
    if (section == 1) {
      sortedList = new ArrayList<String>(movieGenres.keySet());
    } else if (section == 2) {
      sortedList = new ArrayList<String>(sportsGenres.keySet());
    }
    Collections.sort(sortedList);

    return sortedList.toArray(new String[sortedList.size()]);
  }

  /**
   * Rebuilds and sorts the same key set as getFilters, which keeps the two arrays aligned by
   * index, so any change to sorting in one must be made in the other. Unlike getFilters, an
   * unknown section returns null rather than an empty array.
   */
  private boolean[] getCheckedGenres(int section) {

    ArrayList<String> sortedList = new ArrayList<String>();
    HashMap<String, String> mapReference = null;
    if (section == 1) {
      sortedList = new ArrayList<String>(movieGenres.keySet());
      mapReference = movieGenres;
    } else if (section == 2) {
      sortedList = new ArrayList<String>(sportsGenres.keySet());
      mapReference = sportsGenres;
    } else {
      return null;
    }

    Collections.sort(sortedList);

    boolean[] checkedValues = new boolean[sortedList.size()];

    int count = 0;
    for (String genre : sortedList) {
      // Checked means shown: a genre is true unless its id is in the excluded set. For example, if
      // the set holds only the id for "Drama", the "Drama" entry is false and every other entry is
      // true.
      checkedValues[count++] = !isInFilter(mapReference.get(genre));
    }
    return checkedValues;
  }

}
