package se.calronor.tvapp.core.data;

import android.os.AsyncTask;

import java.util.ArrayList;

import se.calronor.tvapp.core.activities.settings.AbstractSelectProviderActivity;
import se.calronor.tvapp.core.activities.tvguide.AbstractListingsActivity;
import se.calronor.tvapp.core.common.ApplicationSettings;
import se.calronor.tvapp.core.common.Logger;
import se.calronor.tvapp.core.common.TimeUtil;
import se.calronor.tvapp.core.data.tasks.ParseListingsForChannelTask;
import se.calronor.tvapp.core.data.tasks.ParseOneSetTask;
import se.calronor.tvapp.core.data.tasks.WebServiceCallTask;
import se.calronor.tvapp.core.data.tasks.WebServiceTaskCallback;
import se.calronor.tvapp.core.xml.AbstractXmlParser;
import se.calronor.tvapp.core.xml.ParseException;

/**
 * Delegation pattern used to route data requests to the web service to the current Activity. Static
 * methods are used since this is singleton in nature.
 */
public class ListingsService {

  /**
   * Holds only the most recently started task. Starting a new fetch or parse overwrites this
   * reference without cancelling the previous task.
   */
  private static AsyncTask activeTask;

  /**
   * Each section has its own static parser, so its input, search string and end state last across
   * calls until the next fetch for that section replaces them.
   */
  private static AbstractXmlParser whatsOnParser = ApplicationSettings.getMarketStrategy().createWhatsOnParser();
  private static AbstractXmlParser moviesParser  = ApplicationSettings.getMarketStrategy().createFilterParser();
  private static AbstractXmlParser sportsParser  = ApplicationSettings.getMarketStrategy().createFilterParser();
  private static AbstractXmlParser listingsParser  = ApplicationSettings.getMarketStrategy().createListingsParser();
  private static AbstractXmlParser channelListParser  = ApplicationSettings.getMarketStrategy().createChannelListParser();
  private static AbstractXmlParser providerParser  = ApplicationSettings.getMarketStrategy().createProviderParser();

  /**
   * Cancel all currently running data fetch tasks
   */
  public static void cancelAllTasks() {

    // Parsers are aborted only when a task reference is held. After a cancel, the next call finds
    // it null and does nothing.
    if (activeTask != null) {

      activeTask.cancel(true);
      activeTask = null;

      whatsOnParser.abort();
      moviesParser.abort();
      sportsParser.abort();
      listingsParser.abort();
      channelListParser.abort();
      providerParser.abort();
    }
  }

  /**
   * Fetch XML for all listings in the whats on section
   *
   * @param activity
   *          Reference to adapter activity
   * @param provider
   *          Provider identifier
   * @param addedHalfhours
   *          Number of half hours to add to current start time
   * @param query
   *          Main search string
   * @param delaysMs
   *          Number of milliseconds to delay task by
   */
  public static void fetchListingsForWhatsOn(AbstractListingsActivity activity, String provider, int addedHalfhours, String query, int delaysMs) {

    Logger.d("fetchListingsForWhatsOn");

    // addedHalfhours counts half hours, so 3 asks for listings starting 90 minutes after the
    // current start time.
    String url = String.format(ApplicationSettings.getMarketStrategy().getUrlWhatsOn(), provider, addedHalfhours );
    // Set before the task starts. A later fetch for this section replaces the query.
    whatsOnParser.searchString = query;

    startWebServiceCallTask(activity, url, whatsOnParser, delaysMs);
  }

  /**
   * Fetch XML for all listings in movie section
   *
   * @param activity
   *          Reference to adapter activity
   * @param provider
   *          Provider identifier
   * @param addedTime
   *          Time to add to current start time
   * @param query
   *          Main search string
   * @param delaysMs
   *          Number of milliseconds to delay task by
   */
  public static void fetchListingsForMovies(AbstractListingsActivity activity, String provider, int addedTime, String query, int delaysMs) {

    Logger.d("fetchListingsForMovies");

    // The second format argument selects the section: 1 here for movies, 2 for sports. GenreFilter
    // uses the same section numbers.
    String url = String.format(ApplicationSettings.getMarketStrategy().getUrlFilter(), provider, 1, addedTime );
    moviesParser.searchString = query;

    startWebServiceCallTask(activity, url, moviesParser, delaysMs);
  }

  /**
   * Fetch XML for all listings in sports section
   *
   * @param activity
   *          Reference to adapter activity
   * @param provider
   *          Provider identifier
   * @param addedTime
   *          Time to add to current start time
   * @param query
   *          Main search string
   * @param delaysMs
   *          Number of milliseconds to delay task by
   */
  public static void fetchListingsForSports(AbstractListingsActivity activity, String provider, int addedTime, String query, int delaysMs) {

    Logger.d("fetchListingsForSports");

    String url = String.format(ApplicationSettings.getMarketStrategy().getUrlFilter(), provider, 2, addedTime );
    sportsParser.searchString = query;

    startWebServiceCallTask(activity, url, sportsParser, delaysMs);
  }

  /**
   * Fetch XML for all listings in listing mode for one channel
   *
   * @param activity
   *          Reference to adapter activity
   * @param channelId
   *          Channel identifier
   * @param days
   *          Number of days to add
   * @param delaysMs
   *          Number of milliseconds to delay task by
   */
  public static void fetchListingsForChannel(AbstractListingsActivity activity, String channelId, int days, int delaysMs) {

    Logger.d("fetchListingsForChannel");

    String url = String.format(ApplicationSettings.getMarketStrategy().getUrlListings(), channelId, days, TimeUtil.getOffsetFromGMT() );

    startWebServiceCallTask(activity, url, listingsParser, delaysMs);
  }

  /**
   * Fetch XML for all channels for this provider
   *
   * @param activity
   *          Reference to adapter activity
   * @param provider
   *          Provider identifier
   * @param delaysMs
   *          Number of milliseconds to delay task by
   */
  public static void fetchListOfChannels(AbstractListingsActivity activity, String provider, int delaysMs) {

    Logger.d("fetchListOfChannels");

    String url = String.format(ApplicationSettings.getMarketStrategy().getUrlChannels(), provider );

    startWebServiceCallTask(activity, url, channelListParser, delaysMs);
  }

  /**
   * Fetch XML for all providers for this zip code
   *
   * @param activity
   *          Reference to adapter activity
   * @param zipCode
   *          Zip code to look up providers for
   * @param delaysMs
   *          Number of milliseconds to delay task by
   */
  public static void fetchListOfProviders(AbstractListingsActivity activity, String zipCode, int delaysMs) {

    Logger.d("fetchListOfProviders");

    String url = String.format(ApplicationSettings.getMarketStrategy().getUrlProviders(), zipCode );

    startWebServiceCallTask(activity, url, providerParser, delaysMs);
  }

  /**
   * Fetch XML for all channels for provider and update the correct shared preferences value. Used to update number of channels.
   *
   * @param callback
   *          Reference to adapter activity
   * @param provider
   *          Provider identifier
   */
  public static void updateNoOfChannelsProperty(final AbstractSelectProviderActivity callback, String provider) {

    Logger.d("fetchListOfChannels");

    String url = String.format(ApplicationSettings.getMarketStrategy().getUrlChannels(), provider );

    // Shares channelListParser with fetchListOfChannels, so this response replaces whatever input
    // that parser held.
    startWebServiceCallTaskForProviders(callback, url, channelListParser);
  }

  /**
   * Run parser for all listings in the whats on section
   *
   * @param activity
   *          Reference to adapter activity
   */
  public static void parseListingsForWhatsOn(AbstractListingsActivity activity) {

    Logger.d("parseListingsForWhatsOn");

    // Once the parser has reached the end, no task is started and activeTask keeps its previous
    // value.
    if (!whatsOnParser.hasReachedEnd()) {
      activeTask = new ParseOneSetTask(activity).execute(whatsOnParser);
    }
  }

  /**
   * Run parser for all listings in the movies section
   *
   * @param activity
   *          Reference to adapter activity
   */
  public static void parseListingsForMovies(AbstractListingsActivity activity) {

    Logger.d("parseListingsForMovies");

    if (!moviesParser.hasReachedEnd()) {
      activeTask = new ParseOneSetTask(activity).execute(moviesParser);
    }
  }

  /**
   * Run parser for all listings in the sports section
   *
   * @param activity
   *          Reference to adapter activity
   */
  public static void parseListingsForSports(AbstractListingsActivity activity) {

    Logger.d("parseListingsForSports");

    if (!sportsParser.hasReachedEnd()) {
      activeTask = new ParseOneSetTask(activity).execute(sportsParser);
    }
  }

  /**
   * Run parser for all listings for this channel
   *
   * @param activity
   *          Reference to adapter activity
   */
  public static void parseListingsForChannel(AbstractListingsActivity activity) {

    Logger.d("parseListingsForChannel");

    // Unlike the section parsers, this runs without an end check. The channel and provider lists
    // below reuse the same task type.
    activeTask = new ParseListingsForChannelTask(activity).execute(listingsParser);
  }

  /**
   * Run parser for list of channels for this provider
   *
   * @param activity
   *          Reference to adapter activity
   */
  public static void parseListOfChannels(AbstractListingsActivity activity) {

    Logger.d("parseListOfChannels");

    activeTask = new ParseListingsForChannelTask(activity).execute(channelListParser);
  }

  /**
   * Run parser for list of providers for this zip code
   *
   * @param activity
   *          Reference to adapter activity
   */
  public static void parseListOfProviders(AbstractListingsActivity activity) {

    Logger.d("parseListOfProviders");

    activeTask = new ParseListingsForChannelTask(activity).execute(providerParser);
  }

  public static boolean hasWhatsOnReachedEnd() {
    return whatsOnParser.hasReachedEnd();
  }

  public static boolean hasMoviesReachedEnd() {
    return moviesParser.hasReachedEnd();
  }

  public static boolean hasSportsReachedEnd() {
    return sportsParser.hasReachedEnd();
  }

  public static boolean hasListingsReachedEnd() {
    return listingsParser.hasReachedEnd();
  }

  public static boolean hasListOfChannelsReachedEnd() {
    return channelListParser.hasReachedEnd();
  }

  public static boolean hasListOfProvidersReachedEnd() {
    return providerParser.hasReachedEnd();
  }

  private static void startWebServiceCallTask(final AbstractListingsActivity activity, String url, final AbstractXmlParser parser, int delaysMs) {

    // setInput must run before activity.parseOneSet(), or the activity would parse the previous
    // response still held by the shared parser.
    activeTask = new WebServiceCallTask(new WebServiceTaskCallback() {

      @Override
      public void onSuccess(String xml) {

        parser.setInput(xml);
        activity.parseOneSet();
      }

      @Override
      public void onConnectionDown() {
        activity.showConnectionDownPopup();
      }

      @Override
      public void onMaintenanceDowntime(String endTime) {
        activity.showMaintenanceDowntimePopup(endTime);
      }

    }, true, delaysMs).execute(url);
  }

  private static void startWebServiceCallTaskForProviders(final AbstractSelectProviderActivity callback, String url, final AbstractXmlParser parser) {

    // Every outcome ends in finishProviderSelection(), so provider selection always completes. On
    // a parse failure, connection loss or maintenance downtime, the stored channel count keeps its
    // previous value.
    activeTask = new WebServiceCallTask(new WebServiceTaskCallback() {

      @Override
      public void onSuccess(String xml) {

        parser.setInput(xml);

        try {
          // Only the first set is parsed, and its size is stored as the channel count in string
          // form, e.g. 57 results become "57".
          ArrayList results = parser.parseOneSet();
          ApplicationSettings.savePrefsValue(callback, "prefs_no_of_channels", "" + results.size());
        } catch (ParseException e) {
          e.printStackTrace();
          Logger.e("Failed in updating number of channels");
        }
        callback.finishProviderSelection();
      }

      @Override
      public void onConnectionDown() {
        callback.finishProviderSelection();
      }

      @Override
      public void onMaintenanceDowntime(String endTime) {
        callback.finishProviderSelection();
      }

    }, true, 0).execute(url);
  }
}
