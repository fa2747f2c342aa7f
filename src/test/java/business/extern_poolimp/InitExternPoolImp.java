package business.extern_poolimp;

import base.example.EchoService;

/**
 * The place where business code registers its services: ServiceAgent loads this class when it
 * starts. The example service is registered in LocalMap here.
 */
public class InitExternPoolImp {
	public InitExternPoolImp() {
		new EchoService().initEvent(null);
	}
}
