/*
 * Turns a layout element description into a live layout element, choosing the element type by the
 * description's concrete class. A static map from description class to factory is filled once at
 * class load and rebuilt on demand whenever it has been cleared. createElement looks up that map
 * only for version-managed descriptions, falls back to LEDefault when no factory applies, returns
 * null if a factory throws, and attaches the description to the element it hands back.
 * clearCreators drops the map entirely, so the next createElement call registers every factory
 * again.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.os.Build;

import com.ralvavan.dp.reader.layoutelements.actionconcentrator.LEActionConcentrator;
import com.ralvavan.dp.reader.layoutelements.actions.LEActionFrame;
import com.ralvavan.dp.reader.layoutelements.actions.LEPageActions;
import com.ralvavan.dp.reader.layoutelements.animatedimage.LEAnimatedImage;
import com.ralvavan.dp.reader.layoutelements.animatedslider.LEAnimatedSlider;
import com.ralvavan.dp.reader.layoutelements.draw.LEColorPicker;
import com.ralvavan.dp.reader.layoutelements.draw.LEDraw;
import com.ralvavan.dp.reader.layoutelements.frame.LEFrame;
import com.ralvavan.dp.reader.layoutelements.hideandseek.LEHideAndSeek;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.imagecomparator.LEImageComparator;
import com.ralvavan.dp.reader.layoutelements.imagescollection.LEImagesCollection;
import com.ralvavan.dp.reader.layoutelements.karaoke.LEHighlight;
import com.ralvavan.dp.reader.layoutelements.karaoke.LEKaraoke;
import com.ralvavan.dp.reader.layoutelements.map.LEMap;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.layoutelements.motioncomposer.LEMotionComposer;
import com.ralvavan.dp.reader.layoutelements.multitrigger.LEMultiTrigger;
import com.ralvavan.dp.reader.layoutelements.pdf.LEBackgroundPDF;
import com.ralvavan.dp.reader.layoutelements.pdf.LEPDF;
import com.ralvavan.dp.reader.layoutelements.physicslight.LEPhysicsLight;
import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;
import com.ralvavan.dp.reader.layoutelements.slice.LESlice;
import com.ralvavan.dp.reader.layoutelements.sound.LESound;
import com.ralvavan.dp.reader.layoutelements.specific.LEDefinition;
import com.ralvavan.dp.reader.layoutelements.specific.LEMenu;
import com.ralvavan.dp.reader.layoutelements.specific.LEScroll;
import com.ralvavan.dp.reader.layoutelements.spotdifferences.LESpotDifferences;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.synopsis.LESynopsis;
import com.ralvavan.dp.reader.layoutelements.text.LEText;
import com.ralvavan.dp.reader.layoutelements.togglebutton.LEToggleButton;
import com.ralvavan.dp.reader.layoutelements.video.LEVideo;
import com.ralvavan.dp.reader.layoutelements.webview.LETextResizable;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebView;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEActionConcentratorDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEActionFrameDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedSliderDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEColorPickerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEElementQuizzDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEFrameDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEHideAndSeekDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEHighlightDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageComparatorDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMotionComposerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMultiTriggerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPageActionsDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPhysicsLightDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEQuizzDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESpotDifferencesDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESynopsisDescription;
import com.ralvavan.dp.reader.model.layoutelements.LETextDescription;
import com.ralvavan.dp.reader.model.layoutelements.LETextResizableDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEToggleButtonDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.model.layoutelements.specific.LEDefinitionDescription;
import com.ralvavan.dp.reader.model.layoutelements.specific.LEMenuDescription;
import com.ralvavan.dp.reader.model.layoutelements.specific.LEScrollDescription;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry mapping each element description type to the creator of its layout element.<br/>
 * Class doesn't need to be created because it contains static methods used to create elements depending of their description type.
 */
public final class LayoutElementRegistry {

    /**
     * Shared static state keyed by the exact description class, with one factory per key. It is
     * null after clearCreators until initCreators runs again, and a HashMap lookup on getClass()
     * means a subclass of a registered description does not find its parent's entry.
     */
    private static Map<Class<? extends LayoutElementDescription>, LayoutElementCreator> creators;

    static {
        // Fills the map as soon as the class is loaded, so the first createElement lookup already
        // sees every registration; createElement still calls initCreators itself to cover the case
        // where clearCreators has run since.
        initCreators();
    }

    /*
     * HERE WE REGISTER ALL ELEMENTS
     */
    private static void initCreators() {
        // The null check makes initialisation run at most once per lifetime of the map. Repeated
        // calls from createElement cost only this test. Because clearCreators sets the field back
        // to null rather than leaving an empty map, the next call here repopulates it instead of
        // skipping.
        if (creators == null) {
            // Each put below uses a distinct description class as key; putting the same class
            // twice would silently replace the earlier factory, so a new element type needs its
            // own description class to be reachable.
            creators = new HashMap<Class<? extends LayoutElementDescription>, LayoutElementCreator>();

            // Every factory receives only the context and returns a brand new, unconfigured
            // element on each call. The description is attached afterwards by createElement, so a
            // constructor here cannot rely on description data.
            creators.put(LEFrameDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LEFrame(context);
                }
            });

            creators.put(LEImageDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LEImage(context);
                }
            });

            // The key and the element class need not share a name pattern: this image collection
            // description produces an LEImagesCollection, so the map, not naming, decides which
            // element is built.
            creators.put(LEImageCollectionDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LEImagesCollection(context);
                }
            });

            creators.put(LEPDFDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LEPDF(context);
                }
            });

            creators.put(LEActionFrameDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LEActionFrame(context);
                }
            });

            creators.put(LEWebViewDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LEWebView(context);
                }
            });

            // The resizable text description is served by an element from the webview package, not
            // the text package used two entries below; look here, not at package names, to find
            // which class renders a description.
            creators.put(LETextResizableDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LETextResizable(context);
                }
            });

            creators.put(LEMotionComposerDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LEMotionComposer(context);
                }
            });

            creators.put(LETextDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LEText(context);
                }
            });

            creators.put(LEVideoDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LEVideo(context);
                }
            });

            creators.put(LESoundDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LESound(context);
                }
            });

            creators.put(LEAnimatedImageDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LEAnimatedImage(context);
                }
            });

            creators.put(LESubLayoutDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LESubLayout(context);
                }
            });

            creators.put(LEKaraokeDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LEKaraoke(context);
                }
            });

            creators.put(LEHighlightDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LEHighlight(context);
                }
            });

            creators.put(LEMarkerDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LEMarker(context);
                }
            });

            creators.put(LEToggleButtonDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LEToggleButton(context);
                }
            });

            creators.put(LEMapDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LEMap(context);
                }
            });

            creators.put(LEImageComparatorDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LEImageComparator(context);
                }
            });

            creators.put(LEPhysicsLightDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LEPhysicsLight(context);
                }
            });

            creators.put(LEActionConcentratorDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LEActionConcentrator(context);
                }
            });

            creators.put(LEMultiTriggerDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LEMultiTrigger(context);
                }
            });

            // Registered separately from the plain PDF entry above: since lookup matches the exact
            // runtime class, each description type must have its own key even where the elements
            // are related, otherwise it would fall through to LEDefault.
            creators.put(LEBackgroundPDFDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LEBackgroundPDF(context);
                }
            });

            creators.put(LEColorPickerDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LEColorPicker(context);
                }
            });

            creators.put(LEDrawDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LEDraw(context);
                }
            });

            creators.put(LEPageActionsDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LEPageActions(context);
                }
            });

            creators.put(LEAnimatedSliderDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LEAnimatedSlider(context);
                }
            });

            creators.put(LESynopsisDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LESynopsis(context);
                }
            });

            creators.put(LEElementQuizzDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LEElementQuizz(context);
                }
            });

            creators.put(LEQuizzDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LEQuizz(context);
                }
            });

            // Below API level 14 (ICE_CREAM_SANDWICH) the next three keys are never added, so on
            // such devices slice, hide-and-seek and spot-the-differences descriptions find no
            // creator and createElement returns an LEDefault for them instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                creators.put(LESliceDescription.class, new LayoutElementCreator() {
                    @Override
                    public LayoutElement<?> create(Context context) {
                        return new LESlice(context);
                    }
                });

                creators.put(LEHideAndSeekDescription.class, new LayoutElementCreator() {
                    @Override
                    public LayoutElement<?> create(Context context) {
                        return new LEHideAndSeek(context);
                    }
                });

                creators.put(LESpotDifferencesDescription.class, new LayoutElementCreator() {
                    @Override
                    public LayoutElement<?> create(Context context) {
                        return new LESpotDifferences(context);
                    }
                });
            }

            // Registrations after the version block are added on every API level, like those
            // before it.
            creators.put(LEMenuDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LEMenu(context);
                }
            });

            creators.put(LEScrollDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LEScroll(context);
                }
            });

            creators.put(LEDefinitionDescription.class, new LayoutElementCreator() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LEDefinition(context);
                }
            });
        }
    }

    /**
     * Public method to create a layoutElement from a description
     *
     * @param description, the description
     * @param context, the context
     * @return the created element, or null if its creator failed
     */
    public static LayoutElement<? extends LayoutElementDescription> createElement(LayoutElementDescription description, Context context) {
        // We init creators if not already done
        initCreators();
        // Search for the appropriate creator
        LayoutElementCreator creator = null;
        // A description that is not version managed never gets a looked-up creator, even when its
        // class is registered; creator stays null and the element becomes an LEDefault. For
        // example, an LEImageDescription whose isVersionManaged returns false yields LEDefault,
        // not LEImage.
        if (description.isVersionManaged()) {
            // Returns null when the map has no entry for this exact class, which sends control to
            // the LEDefault branch below rather than failing.
            creator = creators.get(description.getClass());
        }

        // Declared with the raw type so that both a creator's LayoutElement<?> and the LEDefault
        // instance can be assigned and given the description without a generic mismatch.
        LayoutElement element;
        // If a creator is found, use it to create the element
        if (creator != null) {
            // Any Exception raised while constructing the element makes this method return null
            // instead of propagating it, so callers must expect null for a registered type whose
            // constructor fails; an Error is not caught by this clause and still propagates.
            try {
                // Each call goes through the creator's create method, so two descriptions of the
                // same class always get two separate element instances.
                element = creator.create(context);
            } catch (Exception e) {
                new StringBuilder("Can't create element for class : ").append(description.getClass().getName());
                return null;
            }
        } else {
            // If no creator is found, then the element will be an instance of LEDefault
            element = new LEDefault(context);
        }
        // The description is attached only after construction because the factories take a context
        // alone. This single call serves both branches, so creator-built elements and the
        // LEDefault fallback both end up holding the description that was passed in.
        element.setLayoutElementDescription(description);
        return element;
    }

    /**
     * Clears the registered creators.
     */
    public static void clearCreators() {
        // The null check lets this be called repeatedly, or before any initialisation, without
        // failing. Clearing and then nulling the field means that a later createElement call runs
        // initCreators again and re-registers the full set of factories, including the
        // API-level-dependent ones.
        if (creators != null) {
            creators.clear();
            creators = null;
        }
    }
}
