// Functions that the app's content screen calls on every page it loads.
window.setFontSize = function (size) { document.body.style.fontSize = size + "px"; };
window.getMetaByName = function (name) {
  var m = document.querySelector('meta[name="' + name + '"]');
  return m ? m.getAttribute("content") : "";
};
window.runTextToSpeech = function () {
  var parts = [];
  document.querySelectorAll("h1, p").forEach(function (e) { parts.push(e.textContent); });
  if (window.Android) Android.startReading(parts);
};
