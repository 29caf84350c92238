// Stand-in for the coins' feed servers, which this machine can't reach: blockchain.info and BlockCypher (ltc, doge)
// over websockets, three Insight servers over socket.io (blockdozer.com and insight.mercerweiss.com on port 80,
// insight.dash.siampm.com on 443, told apart by Host) and an Ethereum node on 8546, all on 127.0.0.1; stubs/hosts
// points the feeds' host names here. It sends only what it reads on stdin, one event a line, to the feeds subscribed:
//   btc|ltc|doge tx <value>...              a transaction's outputs, in the smallest unit (1e8 per coin)
//   bch|zec|dash tx <coins>                 an Insight transaction's valueOut
//   btc|ltc|doge|bch|zec|dash block <height> <size>
//   eth tx <hash> <wei>                     a pending transaction, in the next eth_getFilterChanges answer
// and prints what it serves, "<coin> <subscription, request or closed>". At first start it makes stubs/tls/: its TLS
// certificate and the trust store that the tests' JVM is given.
const fs = require('fs'), http = require('http'), https = require('https'), crypto = require('crypto');
const { execSync } = require('child_process'), readline = require('readline');
const { WebSocketServer } = require('ws'), { Server } = require('socket.io');

const tls = __dirname + '/tls/';
if (!fs.existsSync(tls + 'trust.p12')) {
  fs.mkdirSync(tls, { recursive: true });
  execSync(`openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=feeds -keyout ${tls}key.pem -out ${tls}cert.pem`
    + ' -addext subjectAltName=DNS:ws.blockchain.info,DNS:socket.blockcypher.com,DNS:insight.dash.siampm.com', { stdio: 'ignore' });
  execSync(`keytool -importcert -noprompt -alias feeds -file ${tls}cert.pem -keystore ${tls}trust.p12 -storepass changeit`, { stdio: 'ignore' });
}

const insights = { 'blockdozer.com': 'bch', 'insight.mercerweiss.com': 'zec', 'insight.dash.siampm.com': 'dash' };
const paths = { '/inv': 'btc', '/v1/ltc/main': 'ltc', '/v1/doge/main': 'doge' };
const topics = { btc: ['unconfirmed_sub', 'blocks_sub'], ltc: ['unconfirmed-tx', 'new-block'], doge: ['unconfirmed-tx', 'new-block'] };
const sockets = new Set(), ios = [], blocks = {}, ethTransactions = {};

function insight(req) {
  return insights[req.headers.host.split(':')[0]];
}

// An Insight server's block lookup: GET /insight-api/block/<hash>
function blockApi(req, res) {
  console.log(insight(req), 'GET', req.url);
  const block = blocks[req.url.split('/').pop()];
  res.writeHead(block ? 200 : 404, { 'Content-Type': 'application/json' });
  res.end(block ? JSON.stringify(block) : '"Not found"');
}

function ethAnswer(ws, request) {
  switch (request.method) {
    case 'eth_newPendingTransactionFilter':
      ws.pending = [];
      return '0x1';
    case 'parity_subscribe':
      return '0x2';
    case 'eth_getFilterChanges':
      return ws.pending.splice(0);
    case 'eth_getTransactionByHash': {
      const wei = ethTransactions[request.params[0]];
      return wei ? { hash: request.params[0], input: '0x', value: '0x' + BigInt(wei).toString(16) } : null;
    }
  }
}

function connect(ws, coin) {
  ws.coin = coin;
  ws.topics = new Set();
  sockets.add(ws);
  ws.on('close', () => {
    sockets.delete(ws);
    console.log(coin, 'closed');
  });
  ws.on('message', data => {
    let request;
    try {
      request = JSON.parse(data);
    } catch (e) {
      return console.log(coin, 'malformed', String(data));
    }
    const topic = request.op || request.event || request.method;
    console.log(coin, topic);
    ws.topics.add(topic);
    if (coin === 'eth') ws.send(JSON.stringify({ jsonrpc: '2.0', id: request.id, result: ethAnswer(ws, request) }));
  });
}

function serve(server) {
  const io = new Server(server, { destroyUpgrade: false });
  io.on('connection', socket => {
    const coin = insight(socket.request);
    socket.on('subscribe', room => {
      console.log(coin, 'subscribe', room);
      socket.join(coin + ' ' + room);
    });
    socket.on('disconnect', () => console.log(coin, 'closed'));
  });
  ios.push(io);
  const wss = new WebSocketServer({ noServer: true });
  server.on('upgrade', (req, socket, head) => {
    if (paths[req.url]) wss.handleUpgrade(req, socket, head, ws => connect(ws, paths[req.url]));
  });
  return server;
}

function publish(coin, topic, message) {
  sockets.forEach(ws => ws.coin === coin && ws.topics.has(topic) && ws.send(JSON.stringify(message)));
}

readline.createInterface({ input: process.stdin }).on('line', line => {
  const [coin, kind, ...values] = line.trim().split(/\s+/);
  const block = { height: +values[0], size: +values[1] };
  if (coin === 'eth') {
    ethTransactions[values[0]] = values[1];
    sockets.forEach(ws => ws.pending && ws.pending.push(values[0]));
  } else if (coin === 'btc') {
    publish(coin, topics[coin][kind === 'tx' ? 0 : 1], kind === 'tx'
      ? { op: 'utx', x: { out: values.map(value => ({ value: +value })) } } : { op: 'block', x: block });
  } else if (topics[coin]) {
    publish(coin, topics[coin][kind === 'tx' ? 0 : 1], kind === 'tx'
      ? { outputs: values.map(value => ({ value: +value })) } : { chain: coin.toUpperCase() + '.main', ...block });
  } else if (kind === 'tx') {
    ios.forEach(io => io.to(coin + ' inv').emit('tx', { txid: crypto.randomBytes(32).toString('hex'), valueOut: +values[0] }));
  } else {
    const hash = crypto.randomBytes(32).toString('hex');
    blocks[hash] = { hash, ...block };
    ios.forEach(io => io.to(coin + ' inv').emit('block', hash));
  }
});

const cert = { key: fs.readFileSync(tls + 'key.pem'), cert: fs.readFileSync(tls + 'cert.pem') };
let listening = 0;
const ready = () => ++listening === 3 && console.log('listening');
serve(https.createServer(cert, blockApi)).listen(443, '127.0.0.1', ready);
serve(http.createServer(blockApi)).listen(80, '127.0.0.1', ready);
new WebSocketServer({ host: '127.0.0.1', port: 8546 }, ready).on('connection', ws => connect(ws, 'eth'));
