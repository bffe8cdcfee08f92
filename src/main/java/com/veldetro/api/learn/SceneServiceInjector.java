/*
 * Static setter that replaces the scene and notification API on a SceneService instance.
 */
package com.veldetro.api.learn;

import com.veldetro.api.service.SceneNotificationService;

public final class SceneServiceInjector {
    public static void setSceneApi(SceneService instance,
                                   SceneNotificationService sceneApi) {
        instance.sceneApi = sceneApi;
    }
}
