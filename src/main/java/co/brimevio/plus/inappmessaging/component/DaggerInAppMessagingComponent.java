/*
 * Assembles the in-app messaging object graph on top of a CoreComponent and an
 * AnalyticsSubComponent. The constructor runs initialize, which builds each provider once, in
 * dependency order. Shared services are wrapped in DoubleCheck, so each is created on first
 * request and then reused. Core and analytics dependencies go through small adapter providers that
 * ask the parent component again on every request and reject null. Accessors hand out the cached
 * instances, and the inject methods fill view fields directly, giving each view a new dispatcher
 * and popup window.
 */
package co.brimevio.plus.inappmessaging.component;

import android.content.Context;

import co.brimevio.plus.BrimevioLifecycle;
import co.brimevio.plus.analytics.AnalyticsConnector;
import co.brimevio.plus.analytics.dagger.AnalyticsSubComponent;
import co.brimevio.plus.dagger.CoreComponent;
import co.brimevio.plus.inappmessaging.InAppDebugCommands;
import co.brimevio.plus.inappmessaging.InAppMessageControllerFactory;
import co.brimevio.plus.inappmessaging.InAppMessageDispatcher;
import co.brimevio.plus.inappmessaging.InAppMessageStore;
import co.brimevio.plus.inappmessaging.MessageConfigFactory;
import co.brimevio.plus.inappmessaging.MessageManagerFactory;
import co.brimevio.plus.inappmessaging.MessageRepositoryFactory;
import co.brimevio.plus.inappmessaging.MessageSenderFactory;
import co.brimevio.plus.inappmessaging.MessageStorageFactory;
import co.brimevio.plus.inappmessaging.PiamBuilder;
import co.brimevio.plus.inappmessaging.PiamController;
import co.brimevio.plus.inappmessaging.PiamEventSources;
import co.brimevio.plus.inappmessaging.PiamSettings;
import co.brimevio.plus.inappmessaging.BrimevioInAppMessaging;
import co.brimevio.plus.inappmessaging.BrimevioInAppMessagingFactory;
import co.brimevio.plus.inappmessaging.TriggerFactory;
import co.brimevio.plus.inappmessaging.display.BannerView;
import co.brimevio.plus.inappmessaging.display.FullScreenView;
import co.brimevio.plus.inappmessaging.display.InAppMessageView;
import co.brimevio.plus.inappmessaging.display.InAppPopup2;
import co.brimevio.plus.inappmessaging.display.MessagePopupWindow;
import co.brimevio.plus.inappmessaging.events.AnalyticsEventRelay;
import co.brimevio.plus.inappmessaging.events.AnalyticsTrackerFactory;
import co.brimevio.plus.inappmessaging.events.DefaultServiceFactory;
import co.brimevio.plus.inappmessaging.events.ForegroundRelay;
import co.brimevio.plus.inappmessaging.events.LifecycleObserverFactory;
import co.brimevio.plus.inappmessaging.events.ProgrammaticEventRelay;
import co.brimevio.plus.inappmessaging.factories.ActivityTracker;
import co.brimevio.plus.inappmessaging.factories.DefaultFactory;
import co.brimevio.plus.inappmessaging.handlers.InAppHandlerFactory;
import co.brimevio.plus.inappmessaging.handlers.PiamDispatcher;
import co.brimevio.plus.inappmessaging.moshi.ConfigStoreFactory;
import co.brimevio.plus.inappmessaging.moshi.MessageDependencies;
import co.brimevio.plus.internal.BrimevioMoshi;
import co.brimevio.plus.messaging.PostOffice;
import co.brimevio.plus.utils.FileDownloader;
import co.brimevio.plus.utils.HttpUtils;
import co.brimevio.plus.utils.BrimevioStorage;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The provider fields are public and non-final but are assigned only inside initialize, which the
 * constructor calls, so they are all set once construction returns.
 */
public final class DaggerInAppMessagingComponent implements InAppMessagingComponent {
    public Provider<BrimevioStorage> storageProvider;
    public Provider<PiamSettings> piamSettingsProvider;
    public Provider<ActivityTracker> activityTrackerProvider;
    public Provider<PiamBuilder> piamBuilderProvider;
    public Provider<Context> contextProvider;
    public Provider<BrimevioMoshi> moshiProvider;
    public Provider<InAppMessageStore> inAppMessageStoreProvider;
    public Provider<PostOffice> postOfficeProvider;
    public Provider<InAppMessageDispatcher> senderProvider;
    public Provider<PiamController> managerProvider;
    public Provider<ProgrammaticEventRelay> eventProvider;
    public Provider<BrimevioInAppMessaging> inAppMessagingProvider;
    public Provider<InAppDebugCommands> inAppDebugCommandsProvider;
    public Provider<PiamDispatcher> piamDispatcherProvider;
    public Provider<BrimevioLifecycle> lifecycleProvider;
    public Provider<ForegroundRelay> foregroundRelayProvider;
    public Provider<AnalyticsConnector> analyticsConnectorProvider;
    public Provider<AnalyticsEventRelay> triggerSourceProvider;
    public Provider<PiamEventSources> triggerProvider;
    public Provider<MessageDependencies> messageDependenciesProvider;
    /**
     * Used directly by the accessors, createMessageSender, createFileDownloader and the inject
     * methods, which call the core component themselves instead of going through the adapter
     * providers.
     */
    public final CoreComponent coreComponent;

    /**
     * Neither argument is null-checked here; a null core component fails with NullPointerException
     * at the first provider or accessor that reaches it, and a null analytics subcomponent fails
     * only when the analytics adapter's get() runs.
     */
    public DaggerInAppMessagingComponent(CoreComponent coreComponentParam, AnalyticsSubComponent analyticsSubComponent) {
        coreComponent = coreComponentParam;
        initialize(coreComponentParam, analyticsSubComponent);
    }

    @Override
    public Context context() {
        // Not cached: each call asks the core component again, and Preconditions.checkNotNull
        // throws NullPointerException with the given message if it returns null.
        return Preconditions.checkNotNull(coreComponent.context(), "Cannot return null from a non-@Nullable component method");
    }

    @Override
    public BrimevioMoshi moshi() {
        return Preconditions.checkNotNull(coreComponent.moshi(), "Cannot return null from a non-@Nullable component method");
    }

    @Override
    public BrimevioInAppMessaging brimevioInAppMessaging() {
        // The first call runs BrimevioInAppMessagingFactory, which forces the settings, builder,
        // controller and relay to be created if they do not exist yet; later calls return that
        // same object through DoubleCheck.
        return inAppMessagingProvider.get();
    }

    @Override
    public PiamController piamController() {
        // Creating the controller also draws one dispatcher from the unscoped sender provider, and
        // that dispatcher belongs to the controller alone.
        return managerProvider.get();
    }

    @Override
    public ActivityTracker activityTracker() {
        // This is the same tracker instance that the PiamBuilder and InAppDebugCommands received,
        // since all three go through one DoubleCheck.
        return activityTrackerProvider.get();
    }

    @Override
    public InAppDebugCommands inAppDebugCommands() {
        return inAppDebugCommandsProvider.get();
    }

    @Override
    public PiamDispatcher piamDispatcher() {
        // Built once from the core PostOffice and the cached controller, so it shares the
        // controller with BrimevioInAppMessaging and InAppDebugCommands.
        return piamDispatcherProvider.get();
    }

    @Override
    public PiamEventSources piamEventSources() {
        // The first call builds PiamEventSources through TriggerFactory from the analytics relay,
        // store, programmatic relay, settings and foreground relay; later calls return the cached
        // object.
        return triggerProvider.get();
    }

    /**
     * InAppPopup2 receives only context, a dispatcher and a popup window; unlike InAppMessageView
     * and BannerView it gets no file downloader, message dependencies or settings.
     */
    @Override
    public void inject(InAppPopup2 inAppPopup) {

        injectInAppPopup(inAppPopup);
    }

    @Override
    public void inject(InAppMessageView inAppMessageView) {

        injectInAppMessageView(inAppMessageView);
    }

    @Override
    public void inject(BannerView bannerView) {

        injectBannerView(bannerView);
    }

    /**
     * FullScreenView gets the same three fields as InAppPopup2: context, a new dispatcher and a
     * new popup window.
     */
    @Override
    public void inject(FullScreenView fullScreenView) {

        injectFullScreenView(fullScreenView);
    }

    /**
     * Builds the dispatcher inline rather than through senderProvider, with the same inputs: the
     * core PostOffice, read and null-checked on each call, plus the cached settings and store.
     * Each call yields a new dispatcher, so every injected view holds its own, distinct from the
     * controller's.
     */
    public final InAppMessageDispatcher createMessageSender() {

        return new InAppMessageDispatcher(Preconditions.checkNotNull(coreComponent.postOffice(), "Cannot return null from a non-@Nullable component method"), piamSettingsProvider.get(), inAppMessageStoreProvider.get());
    }

    /**
     * Returns a new FileDownloader on each call, built from the core context and HttpUtils, each
     * of which is null-checked.
     */
    public final FileDownloader createFileDownloader() {
        return new FileDownloader(Preconditions.checkNotNull(coreComponent.context(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(coreComponent.httpUtils(), "Cannot return null from a non-@Nullable component method"));
    }

    /**
     * Each call gives the popup a fresh dispatcher and a fresh MessagePopupWindow; two injected
     * popups share only the cached settings and store inside their dispatchers.
     */
    private InAppPopup2 injectInAppPopup(InAppPopup2 inAppPopup) {
        inAppPopup.context = Preconditions.checkNotNull(coreComponent.context(), "Cannot return null from a non-@Nullable component method");
        inAppPopup.piamInteractionManager = createMessageSender();
        inAppPopup.piamPopupView = new MessagePopupWindow();
        return inAppPopup;
    }

    /**
     * Order matters because each factory stores the provider references it receives when it is
     * constructed. Moving a line above the provider it uses would pass null, and the failure would
     * appear only at the first get(); for example, building inAppMessagingProvider before
     * managerProvider would hand BrimevioInAppMessagingFactory a null controller provider.
     */
    public final void initialize(final CoreComponent coreComponentParam, final AnalyticsSubComponent analyticsSubComponentParam) {
        // Adapter providers are unscoped and query the core component on every get(); only the
        // DoubleCheck wrappers around the factories that use them fix one instance.
        this.storageProvider = new StorageProvider(coreComponentParam);
        this.piamSettingsProvider = DoubleCheck.provider(new MessageStorageFactory(storageProvider));
        // Wrapping the holder's shared factory in DoubleCheck makes the tracker a single object
        // per component.
        this.activityTrackerProvider = DoubleCheck.provider(DefaultFactory.InstanceHolder.INSTANCE);
        this.piamBuilderProvider = DoubleCheck.provider(new MessageRepositoryFactory(activityTrackerProvider));
        this.contextProvider = new ContextProvider(coreComponentParam);
        this.moshiProvider = new MoshiProvider(coreComponentParam);
        // One store per component, shared by the dispatchers, the controller, InAppDebugCommands
        // and the event sources.
        this.inAppMessageStoreProvider = DoubleCheck.provider(new MessageConfigFactory(contextProvider, moshiProvider));
        this.postOfficeProvider = new PostOfficeProvider(coreComponentParam);
        // Unscoped: a new dispatcher is created on every request
        this.senderProvider = new MessageSenderFactory(postOfficeProvider, piamSettingsProvider, inAppMessageStoreProvider);
        // Because the controller is cached, its factory reads senderProvider only once, so the
        // controller keeps a single dispatcher.
        this.managerProvider = DoubleCheck.provider(new MessageManagerFactory(piamBuilderProvider, inAppMessageStoreProvider, senderProvider));
        // A single ProgrammaticEventRelay instance goes to BrimevioInAppMessaging, InAppDebugCommands
        // and PiamEventSources.
        this.eventProvider = DoubleCheck.provider(DefaultServiceFactory.InstanceHolder.INSTANCE);
        // This provider and the next receive the same cached builder, controller and relay, so the
        // public entry point and the debug commands act on the same state.
        this.inAppMessagingProvider = DoubleCheck.provider(new BrimevioInAppMessagingFactory(piamSettingsProvider, piamBuilderProvider, managerProvider, moshiProvider, eventProvider));
        this.inAppDebugCommandsProvider = DoubleCheck.provider(new InAppMessageControllerFactory(piamBuilderProvider, moshiProvider, inAppMessageStoreProvider, managerProvider, activityTrackerProvider, eventProvider));
        // Built from the PostOffice adapter and the cached controller.
        this.piamDispatcherProvider = DoubleCheck.provider(new InAppHandlerFactory(postOfficeProvider, managerProvider));
        this.lifecycleProvider = new LifecycleProvider(coreComponentParam);
        // A cached relay built from the lifecycle adapter; within this component only the event
        // sources consume it.
        this.foregroundRelayProvider = DoubleCheck.provider(new LifecycleObserverFactory(lifecycleProvider));
        this.analyticsConnectorProvider = new AnalyticsConnectorProvider(analyticsSubComponentParam);
        // The only use of the analytics subcomponent: the adapter asks it for the connector each
        // time its get() runs.
        this.triggerSourceProvider = DoubleCheck.provider(new AnalyticsTrackerFactory(analyticsConnectorProvider));
        // Needs five providers, and all of them are assigned above this line.
        this.triggerProvider = DoubleCheck.provider(new TriggerFactory(triggerSourceProvider, inAppMessageStoreProvider, eventProvider, piamSettingsProvider, foregroundRelayProvider));
        // Cached and shared by InAppMessageView and BannerView; it is built from the moshi and
        // context adapters.
        this.messageDependenciesProvider = DoubleCheck.provider(new ConfigStoreFactory(moshiProvider, contextProvider));
    }

    /**
     * Receives the fullest set of fields: besides context, a new dispatcher and a popup window, it
     * gets a new FileDownloader, the cached message dependencies and the cached settings.
     */
    private InAppMessageView injectInAppMessageView(InAppMessageView inAppMessageView) {
        inAppMessageView.context = Preconditions.checkNotNull(coreComponent.context(), "Cannot return null from a non-@Nullable component method");
        inAppMessageView.piamInteractionManager = createMessageSender();
        inAppMessageView.piamPopupView = new MessagePopupWindow();
        inAppMessageView.fileDownloader = createFileDownloader();
        inAppMessageView.messageDependencies = messageDependenciesProvider.get();
        inAppMessageView.piamSettings = piamSettingsProvider.get();
        return inAppMessageView;
    }

    /**
     * Gets the same fields, from the same sources, as InAppMessageView.
     */
    private BannerView injectBannerView(BannerView bannerView) {
        bannerView.context = Preconditions.checkNotNull(coreComponent.context(), "Cannot return null from a non-@Nullable component method");
        bannerView.piamInteractionManager = createMessageSender();
        bannerView.piamPopupView = new MessagePopupWindow();
        bannerView.fileDownloader = createFileDownloader();
        bannerView.messageDependencies = messageDependenciesProvider.get();
        bannerView.piamSettings = piamSettingsProvider.get();
        return bannerView;
    }

    private FullScreenView injectFullScreenView(FullScreenView fullScreenView) {
        fullScreenView.context = Preconditions.checkNotNull(coreComponent.context(), "Cannot return null from a non-@Nullable component method");
        fullScreenView.piamInteractionManager = createMessageSender();
        fullScreenView.piamPopupView = new MessagePopupWindow();
        return fullScreenView;
    }

    /**
     * Forwards to CoreComponent.storage() on every get() without caching and throws
     * NullPointerException if that returns null; the DoubleCheck around PiamSettings is what keeps
     * one storage for the settings.
     */
    public static class StorageProvider implements Provider<BrimevioStorage> {
        public final CoreComponent coreComponent;

        public StorageProvider(CoreComponent coreComponent) {
            this.coreComponent = coreComponent;
        }

        @Override
        public BrimevioStorage get() {
            return Preconditions.checkNotNull(coreComponent.storage(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Follows the same pattern for the context; the store and message-dependencies factories use
     * it, and both are cached, so each reads the context once.
     */
    public static class ContextProvider implements Provider<Context> {
        public final CoreComponent coreComponent;

        public ContextProvider(CoreComponent coreComponent) {
            this.coreComponent = coreComponent;
        }

        @Override
        public Context get() {
            return Preconditions.checkNotNull(coreComponent.context(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * BrimevioInAppMessaging and InAppDebugCommands each fetch moshi through this adapter once,
     * when they are built.
     */
    public static class MoshiProvider implements Provider<BrimevioMoshi> {
        public final CoreComponent coreComponent;

        public MoshiProvider(CoreComponent coreComponent) {
            this.coreComponent = coreComponent;
        }

        @Override
        public BrimevioMoshi get() {
            return Preconditions.checkNotNull(coreComponent.moshi(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Used by the sender factory and the PiamDispatcher factory; the inject paths read the
     * PostOffice through createMessageSender instead.
     */
    public static class PostOfficeProvider implements Provider<PostOffice> {
        public final CoreComponent coreComponent;

        public PostOfficeProvider(CoreComponent coreComponent) {
            this.coreComponent = coreComponent;
        }

        @Override
        public PostOffice get() {
            return Preconditions.checkNotNull(coreComponent.postOffice(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Feeds only the foreground relay factory.
     */
    public static class LifecycleProvider implements Provider<BrimevioLifecycle> {
        public final CoreComponent coreComponent;

        public LifecycleProvider(CoreComponent coreComponent) {
            this.coreComponent = coreComponent;
        }

        @Override
        public BrimevioLifecycle get() {
            return Preconditions.checkNotNull(coreComponent.brimevioLifecycle(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Unlike the other adapters, it wraps the AnalyticsSubComponent rather than the core
     * component, with the same null check on every call.
     */
    public static class AnalyticsConnectorProvider implements Provider<AnalyticsConnector> {
        public final AnalyticsSubComponent analyticsSubComponent;

        public AnalyticsConnectorProvider(AnalyticsSubComponent analyticsSubComponent) {
            this.analyticsSubComponent = analyticsSubComponent;
        }

        @Override
        public AnalyticsConnector get() {
            return Preconditions.checkNotNull(analyticsSubComponent.analyticsConnector(), "Cannot return null from a non-@Nullable component method");
        }
    }
}
