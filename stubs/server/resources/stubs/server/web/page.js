/* Shared script of the stub mini-app pages: waits for the bridge the SDK injects, then calls a few actions. */
function show(label, data) {
    var line = document.createElement('pre');
    line.textContent = label + ': ' + data;
    document.getElementById('out').appendChild(line);
}
function call(action, extra) {
    var msg = extra || {};
    msg.action = action;
    WebViewJavascriptBridge.callHandler('dpMiniAppJsbHandler', JSON.stringify(msg), function (reply) { show(action, reply); });
}
var waitForBridge = setInterval(function () {
    if (!window.WebViewJavascriptBridge) return;
    clearInterval(waitForBridge);
    WebViewJavascriptBridge.registerHandler('onAppMessageHandler', function (data) { show('app message', data); });
    call('jsbReady');
    call('getSdkInfo');
    call('getSystemInfo');
    call('getAuthCode');
}, 100);
