/*
 * Builds the home screen of phrase groups: it sets each group's title through LanguageHelper and
 * shows or hides a marker image per group according to PurchaseDatabase. PRO_IMAGE_IDS maps each
 * group key to its marker view id and is filled once by the static block. updateProVisibility
 * walks that map once the view exists. onCreate creates the PurchaseDatabase before onCreateView
 * and onViewCreated run, so the marker update finds it ready. The host activity must implement
 * PhraseMarker, which is held in listener between attach and detach.
 */
package com.dorteza.learnchinese;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link PhraseMarker} interface
 * to handle interaction events.
 * Use the {@link HomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomeFragment extends Fragment {

  /**
   * Static and filled once at class load, so every instance shares it. A group with no entry here
   * gets no marker update.
   */
  private static final HashMap<String, Integer> PRO_IMAGE_IDS = new HashMap<String, Integer>();

  /**
   * Created in onCreate. updateProVisibility dereferences it, so it must be set first.
   */
  PurchaseDatabase proManager = null;

  /**
   * The layout root, saved in onCreateView so views can be found while getView still returns null.
   */
  private View rootView = null;

  private PhraseMarker listener;

  public HomeFragment() {
  }

  static public HomeFragment newInstance() {
    return new HomeFragment();
  }

  /**
   * The id must exist in the inflated layout; otherwise findViewById gives null and setText
   * throws.
   */
  private void setGroupTitle(int id, int stringResId) {
    TextView textView = ((TextView) rootView.findViewById(id));
    textView.setText(LanguageHelper.getLocalizedString(getActivity(), stringResId));
  }

  /**
   * A marker is shown only when isFreeGroup is true and no pro version is owned; every other case
   * hides it. Example: if greetings is free and pro is not owned, imageViewGreetingsPro becomes
   * VISIBLE; once pro is owned it is GONE. This reads through getView, so it needs the created
   * view. A missing image id is logged and skipped.
   */
  public void updateProVisibility() {
    for (Map.Entry<String, Integer> entry : PRO_IMAGE_IDS.entrySet()) {
      String groupName = entry.getKey();
      int id = entry.getValue();
      ImageView proImageView = (ImageView) getView().findViewById(id);

      if (proImageView != null) {
        if (proManager.isFreeGroup(groupName) && !proManager.hasProVersion()) {
          proImageView.setVisibility(View.VISIBLE);
        } else {
          proImageView.setVisibility(View.GONE);
        }
      } else {
        System.err.println("Pro imageview not found: " + groupName);
      }
    }
  }

  static {
    // Keys are the group names passed to isFreeGroup; values are image view ids looked up in the
    // fragment's view.
    PRO_IMAGE_IDS.put("greetings", R.id.imageViewGreetingsPro);
    PRO_IMAGE_IDS.put("general_conversation", R.id.imageViewGeneralConversationPro);
    PRO_IMAGE_IDS.put("numbers", R.id.imageViewNumbersPro);
    PRO_IMAGE_IDS.put("time_and_date", R.id.imageViewTimePro);
    PRO_IMAGE_IDS.put("directions", R.id.imageViewDirectionsPro);
    PRO_IMAGE_IDS.put("places", R.id.imageViewPlacesPro);
    PRO_IMAGE_IDS.put("transportation", R.id.imageViewTransportationPro);
    PRO_IMAGE_IDS.put("accommodation", R.id.imageViewAccommodationPro);
    PRO_IMAGE_IDS.put("provinces_and_towns", R.id.imageViewProvincesAndTownsPro);
    PRO_IMAGE_IDS.put("countries", R.id.imageViewCountriesPro);
    PRO_IMAGE_IDS.put("weather", R.id.imageViewWeatherPro);
    PRO_IMAGE_IDS.put("sightseeing", R.id.imageViewSightseeingPro);
    PRO_IMAGE_IDS.put("driving", R.id.imageViewDrivingPro);
    PRO_IMAGE_IDS.put("eating_out", R.id.imageViewEatingOutRestaurantsPro);
    PRO_IMAGE_IDS.put("fruits", R.id.imageViewFruitsPro);
    PRO_IMAGE_IDS.put("shopping", R.id.imageViewShoppingPro);
    PRO_IMAGE_IDS.put("dating", R.id.imageViewDatingPro);
    PRO_IMAGE_IDS.put("family", R.id.imageViewFamilyPro);
    PRO_IMAGE_IDS.put("hobbies", R.id.imageViewHobbiesPro);
    PRO_IMAGE_IDS.put("emergency", R.id.imageViewEmergencyPro);
    PRO_IMAGE_IDS.put("feeling_sick", R.id.imageViewFeelingSickPro);
    PRO_IMAGE_IDS.put("study", R.id.imageViewStudyPro);
    PRO_IMAGE_IDS.put("occupations", R.id.imageViewOccupationsPro);
    PRO_IMAGE_IDS.put("animals", R.id.imageViewAnimalsPro);
    PRO_IMAGE_IDS.put("colours", R.id.imageViewColoursAndPrintsPro);
    PRO_IMAGE_IDS.put("occasion", R.id.imageViewOccasionPhrasesPro);
    PRO_IMAGE_IDS.put("body_parts", R.id.imageViewBodyPartsPro);
  }

  /**
   * Each title is looked up through rootView, so this works only after onCreateView has stored the
   * inflated layout.
   */
  public void setGroupTitles() {
    setGroupTitle(R.id.textViewAccommodation, R.string.group_accommodation);
    setGroupTitle(R.id.textViewAnimals, R.string.group_animals);
    setGroupTitle(R.id.textViewBodyParts, R.string.group_body_parts);
    setGroupTitle(R.id.textViewColoursAndPrints, R.string.group_colours);
    setGroupTitle(R.id.textViewCountries, R.string.group_countries);
    setGroupTitle(R.id.textViewDating, R.string.group_dating);
    setGroupTitle(R.id.textViewDirections, R.string.group_directions);
    setGroupTitle(R.id.textViewDriving, R.string.group_driving);
    setGroupTitle(R.id.textViewEatingOutRestaurants, R.string.group_eating_out);
    setGroupTitle(R.id.textViewEmergency, R.string.group_emergency);
    setGroupTitle(R.id.textViewFamily, R.string.group_family);
    setGroupTitle(R.id.textViewFeelingSick, R.string.group_feeling_sick);
    setGroupTitle(R.id.textViewFruits, R.string.group_fruits);
    setGroupTitle(R.id.textViewGeneralConversation, R.string.group_general_conversation);
    setGroupTitle(R.id.textViewGreetings, R.string.group_greetings);
    setGroupTitle(R.id.textViewHobbies, R.string.group_hobbies);
    setGroupTitle(R.id.textViewNumbers, R.string.group_numbers);
    setGroupTitle(R.id.textViewOccasionPhrases, R.string.group_occasion);
    setGroupTitle(R.id.textViewOccupations, R.string.group_occupations);
    setGroupTitle(R.id.textViewPlaces, R.string.group_places);
    setGroupTitle(R.id.textViewProvincesAndTowns, R.string.group_provinces_and_towns);
    setGroupTitle(R.id.textViewShopping, R.string.group_shopping);
    setGroupTitle(R.id.textViewSightseeing, R.string.group_sightseeing);
    setGroupTitle(R.id.textViewStudy, R.string.group_study);
    setGroupTitle(R.id.textViewTime, R.string.group_time_and_date);
    setGroupTitle(R.id.textViewTransportation, R.string.group_transportation);
    setGroupTitle(R.id.textViewWeather, R.string.group_weather);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created before onCreateView, so it is ready when onViewCreated updates the markers.
    proManager = new PurchaseDatabase(getActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.fragment_home, container, false);

    // Stored before setGroupTitles because getView still returns null until this method returns.
    this.rootView = rootView;

    setGroupTitles();

    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Update the pro icons
    updateProVisibility();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host must implement PhraseMarker; any other host fails at attach.
    if (context instanceof PhraseMarker) {
      listener = (PhraseMarker) context;
    } else {
      throw new RuntimeException(context.toString() + " must implement PhraseMarker");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared so the fragment keeps no reference to the detached activity.
    listener = null;
  }
}
