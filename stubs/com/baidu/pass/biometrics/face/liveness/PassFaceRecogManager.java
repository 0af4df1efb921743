// Stand-in for the face SDK's recognition manager (com.baidu.pass.biometrics.face.liveness.PassFaceRecogManager):
// only the configuration with the host's face-resource hook, which nothing registers here.
package com.baidu.pass.biometrics.face.liveness;

import com.baidu.sapi2.callback.face.IFaceResAbility;

public class PassFaceRecogManager {
    private static final PassFaceRecogManager INSTANCE = new PassFaceRecogManager();

    private final Configuration configuration = new Configuration();

    public static PassFaceRecogManager getInstance() {
        return INSTANCE;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public static class Configuration {
        public IFaceResAbility faceResAbility;
    }
}
