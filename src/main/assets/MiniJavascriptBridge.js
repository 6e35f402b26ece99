// Page side of the yy:// bridge. Injected after every page load with its lines joined, so every
// statement ends with a semicolon and comments only stand on lines of their own.
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var QUEUE_URL = 'yy://__QUEUE_MESSAGE__/';
    var RETURN_URL = 'yy://return/_fetchQueue/';
    var sendQueue = [];
    var handlers = {};
    var pending = {};
    var callbacks = {};
    var nextId = 1;
    var frame = document.createElement('iframe');
    frame.style.display = 'none';
    document.documentElement.appendChild(frame);
    function signal(url) {
        frame.src = url;
    }
    function toText(value) {
        if (value === undefined || value === null) {
            return value;
        }
        return typeof value === 'string' ? value : JSON.stringify(value);
    }
    function doSend(message, responseCallback) {
        if (responseCallback) {
            var callbackId = 'cb_' + (nextId++) + '_' + new Date().getTime();
            callbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        sendQueue.push(message);
        signal(QUEUE_URL);
    }
    function deliver(message) {
        var handler = handlers[message.handlerName];
        var reply;
        if (message.callbackId) {
            var callbackId = message.callbackId;
            reply = function (responseData) {
                doSend({responseId: callbackId, responseData: toText(responseData)});
            };
        }
        try {
            handler(message.data, reply);
        } catch (e) {
            if (window.console) {
                console.log('WebViewJavascriptBridge: handler ' + message.handlerName + ' failed: ' + e);
            }
        }
    }
    function handleMessage(message) {
        if (message.responseId) {
            var callback = callbacks[message.responseId];
            delete callbacks[message.responseId];
            if (callback) {
                callback(message.responseData);
            }
            return;
        }
        if (handlers[message.handlerName]) {
            deliver(message);
        } else {
            (pending[message.handlerName] = pending[message.handlerName] || []).push(message);
        }
    }
    window.WebViewJavascriptBridge = {
        registerHandler: function (handlerName, handler) {
            handlers[handlerName] = handler;
            var waiting = pending[handlerName] || [];
            delete pending[handlerName];
            for (var i = 0; i < waiting.length; i++) {
                deliver(waiting[i]);
            }
        },
        callHandler: function (handlerName, data, responseCallback) {
            doSend({handlerName: handlerName, data: toText(data)}, responseCallback);
        },
        send: function (data, responseCallback) {
            doSend({data: toText(data)}, responseCallback);
        },
        _fetchQueue: function () {
            var queue = JSON.stringify(sendQueue);
            sendQueue = [];
            signal(RETURN_URL + encodeURIComponent(queue));
        },
        _handleMessageFromNative: function (messageJSON) {
            var message = JSON.parse(messageJSON);
            setTimeout(function () {
                handleMessage(message);
            }, 0);
        }
    };
    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady');
    readyEvent.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(readyEvent);
})();
