/*
 * Finds where course content can be fetched by asking the cloud content service for a download
 * grant. Both request methods read the application scope and the first configured service, and
 * build a DownloadRequest from a launch path and an id. They then hand that request to a new
 * CloudContentService, together with a callback object. Replies arrive later through
 * ItemUrlCallback or LaunchUrlCallback, which pass them on to the caller's DownloadCallback.
 */
package com.obvotec.mileren.mileren.Service.CloudContent;

import com.obvotec.mileren.mileren.MilerenApplication;
import com.obvotec.mileren.mileren.Data.Application.ApplicationScope;
import com.obvotec.mileren.mileren.Data.Application.ApplicationService;
import com.obvotec.mileren.mileren.course.Course;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class ContentUrlService {

    public ContentUrlService(MilerenApplication application) {
        Intrinsics.checkParameterIsNotNull(application, "application");
        this.application = application;
    }


    public final void requestLaunchUrl(String name, String attachment, String id, final DownloadCallback callback) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(attachment, "attachment");
        Intrinsics.checkParameterIsNotNull(id, "id");

        // The name is boxed in a Ref.ObjectRef that LaunchUrlCallback reads when the reply
        // arrives, so the caller's name travels with the request.
        Ref.ObjectRef<String> nameRef = new Ref.ObjectRef<>();
        nameRef.element = name;
        ApplicationScope applicationScope = this.application.getApplicationScope();
        // A missing application scope throws a NullPointerException before any request is made.
        if (applicationScope == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        String applicationId = applicationScope.getHost();
        DownloadRequest request = new DownloadRequest("::1", attachment, applicationId, id);
        // Always the first configured service; an empty service list throws
        // IndexOutOfBoundsException.
        ApplicationService service = this.application.getServices().get(0);
        ApplicationScope scope = this.application.getApplicationScope();
        if (scope == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        (new CloudContentService(service.getServiceAddress(),
                service.getServicePort(), scope)).requestDownloadUrl(request, new LaunchUrlCallback(callback, nameRef));
    }

    public final void requestDownloadUrl(Course item,
                                         final DownloadCallback callback,
                                         boolean lite) {
        Intrinsics.checkParameterIsNotNull(item, "item");

        String launchPath;
        Course.Companion companion = Course.Companion;
        // Types other than tincan, scorm and file use the resolved launch path. For those three
        // the checks run in order. A name ending in lowercase ".zip" asks for package.zip, even
        // for scorm. scorm wraps the launch path in the bridge page, so story.html becomes
        // .orbit/bridge/index.html?launch_path=story.html. Otherwise a non-empty launch path is
        // used as is, and an empty one falls back to the resolved path.
        if (!Intrinsics.areEqual(item.getType(), companion.getTINCAN_TYPE()) &&
            !Intrinsics.areEqual(item.getType(), companion.getSCORM_TYPE()) &&
            !Intrinsics.areEqual(item.getType(), companion.getFILE_TYPE())) {
            launchPath = item.getResolvedLaunchPath();
        } else if (StringsKt.endsWith(item.getName(), ".zip", false)) {
            launchPath = "package.zip";
        } else if (Intrinsics.areEqual(item.getType(), companion.getSCORM_TYPE())) {
            launchPath = ".orbit/bridge/index.html?launch_path=" + item.getLaunchPath();
        } else if (item.getLaunchPath().length() > 0) {
            launchPath = item.getLaunchPath();
        } else {
            launchPath = item.getResolvedLaunchPath();
        }


        ApplicationScope applicationScope = this.application.getApplicationScope();
        if (applicationScope == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        String applicationId = applicationScope.getHost();
        DownloadRequest request = new DownloadRequest("::1", launchPath, applicationId, item.getId());
        ApplicationService service = this.application.getServices().get(0);
        String serviceAddress = service.getServiceAddress();
        String servicePort = service.getServicePort();
        ApplicationScope scope = this.application.getApplicationScope();
        if (scope == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        // Each request builds its own CloudContentService from the service's address, port and
        // scope; the callback keeps the item so the reply can be tied to it.
        CloudContentService contentService = new CloudContentService(serviceAddress, servicePort, scope);
        contentService.requestDownloadUrl(request, new ItemUrlCallback(callback, item));
    }

    private MilerenApplication application;
}
